/*
 * Lets the user write a reading note for a book and send it to the server: a book name with title
 * suggestions, chapter, page, note text and up to nine pictures. Save calls uploadNote, whose
 * callback checks the fields and then calls publishNote with the collected image bytes; on success
 * a dialog leads to the book detail screen or back. Pictures come in through onActivityResult, or
 * from the crop screen through the static MyClassActivity.coverAction flag read in onResume. Each
 * picture is added to imageDataList and previewBitmaps and shown in the next free preview slot,
 * counted by imageCount. The destroyed flag keeps the network callbacks away from the views after
 * onDestroy, and loadMeInfo fills the share flags used by the share dialog.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.BookApi;
import com.quarivio.client.shaishufang.api.NoteApi;
import com.quarivio.client.shaishufang.api.UserApi;
import com.quarivio.client.shaishufang.parse.BookLookupResponse;
import com.quarivio.client.shaishufang.parse.MeInfoResponse;
import com.quarivio.client.shaishufang.parse.PublishResponse;
import com.quarivio.client.shaishufang.parse.UploadResponse;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class CreateNewNoteActivity extends BaseActivity {
	
	IWXAPI wxApi;
	
	MeInfoResponse meInfo;

	ImageView doubanIv;
	ImageView weiboIv;
	ImageView qqIv;
	
	private TextView saveText;
	
	private View voiceButton;
	private View picButton;
	private View shareButton;
	private View backButton;
	
	View nameListView;
	
	EditText noteEdit;
	EditText bookNameEdit;
	EditText chapterEdit;
	EditText pageNumberEdit;
	ListView nameList;

	ProgressBar progressBar;
	
	AlertDialog shareDialog;
	AlertDialog dialog;
	
	/**
	 * A new response object is created before each request and passed to the API together with its
	 * listener.
	 */
	BookLookupResponse bookLookupResponse;
	UploadResponse uploadResponse;
	PublishResponse publishResponse;
	
	String uid;
	String bid;
	String bookName;
	String bookPicUrl;
	/**
	 * Set by the name watcher and by lookup results to match whether the suggestion list is
	 * visible.
	 */
	boolean showNameList = true;
	/**
	 * When false, edits to the book name field no longer start lookups.
	 */
	boolean nameSearchEnabled = true;
	
	ArrayList<ScanBook> scanBooks = new ArrayList<ScanBook>();// 查询到的书籍列表
	/**
	 * Encoded bytes of each attached picture in slot order. It is index-aligned with
	 * previewBitmaps and is passed to publishNote when non-empty.
	 */
	ArrayList<byte[]> imageDataList = new ArrayList<byte[]>();
	
	/**
	 * Bytes of the most recently added picture. While non-empty, handleBack asks before leaving
	 * and the voice button refuses. It is set to null when a crop is cancelled.
	 */
	byte[] coverData = new byte[]{};
	String noteText = "";
	/**
	 * Number of filled preview slots, which is also the slot index addPreview fills next. The
	 * picture button refuses at 9, the length of previewImageIds.
	 */
	int imageCount = 0;
	/**
	 * Slot i shows the picture at index i of imageDataList and previewBitmaps.
	 */
	private int[] previewImageIds = new int[]{
		R.id.note_preview_image1,
		R.id.note_preview_image2,
		R.id.note_preview_image3,
		R.id.note_preview_image4,
		R.id.note_preview_image5,
		R.id.note_preview_image6,
		R.id.note_preview_image7,
		R.id.note_preview_image8,
		R.id.note_preview_image9};
	private ArrayList<Bitmap> previewBitmaps = new ArrayList<Bitmap>();
	
	boolean publishing = false;
	/**
	 * Guards Save against a second submission. Each callback clears it, and publishNote sets it
	 * again for the second request.
	 */
	boolean isLoading = false;
	static final String MORE_ACTION_IMG = "more_action_img";
	/**
	 * Each network callback below checks this before touching views.
	 */
	boolean destroyed = false;

	String fromUi = "";
	
	private boolean sharePending = false;
	/**
	 * These share flags are filled from the user info in loadMeInfo; each is true only when the
	 * server value is 1.
	 */
	boolean doubanShared = false;
	boolean weixinShared = false;
	boolean weiboShared = false;
	boolean shareEnabled = false;
	boolean qqShared = false;
	boolean shareSelected = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_note);

		destroyed = false;
		
		wxApi = WXAPIFactory.createWXAPI(CreateNewNoteActivity.this, 
				"YOUR_WEIXIN_APP_ID", false);
		
		uid = getUid();
		// Extras from the caller. bid identifies the book and is sent with both the upload and the
		// publish request; bookName pre-fills the name field.
		bid = getIntent().getStringExtra("shaishufang.bid");
		bookName = getIntent().getStringExtra("shaishufang.bookName");
		bookPicUrl = getIntent().getStringExtra("shaishufang.bookPicUrl");
		fromUi = getIntent().getStringExtra("shaishufang.status.fromui");
		
		// title
		View saveButton = findViewById(R.id.btnFlash);
		
		saveButton.setVisibility(View.VISIBLE);
		
		TextView titleTv = (TextView) findViewById(R.id.center_text);
		titleTv.setText(getString(R.string.create_note));

		this.progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.INVISIBLE);

		this.saveText = (TextView) findViewById(R.id.btnFlashIv);
		saveText.setText(getString(R.string.save_note));
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label switches to its in-progress text and is disabled. publishNote's
				// failure path restores it when an exception is reported.
				saveText.setText(getString(R.string.save));
				saveText.setEnabled(false);
				// While isLoading is set, the upload is skipped and the user only gets a toast.
				if (!isLoading) {
					isLoading = true;
					// Only chapter and page are read here. The note text and book name are read
					// later, in the upload callback.
					uploadNote(
							uid,
							bid,
							chapterEdit.getText().toString(),
							pageNumberEdit.getText().toString()
							);
				} else {
					Toast.makeText(CreateNewNoteActivity.this,
							getString(R.string.upload_busy),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		noteEdit = (EditText) findViewById(R.id.note_edit);
		
		// 书籍名称 章节 题
		chapterEdit = (EditText) findViewById(R.id.choose_chapter);
		pageNumberEdit = (EditText) findViewById(R.id.choose_pagenumber);
		
		this.backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		// list
		nameListView = findViewById(R.id.nameListView);
		nameListView.setVisibility(View.GONE);
		
		nameList = (ListView) findViewById(R.id.nameList);
		nameList.setCacheColorHint(Color.TRANSPARENT);

		bookNameEdit = (EditText) findViewById(R.id.choose_bookname);
		// A pre-filled name hides the suggestion list. The text is set before the watcher is
		// attached, so it does not start a lookup.
		if (bookName != null && !"".equals(bookName)) {
			bookNameEdit.setText(bookName);
			nameListView.setVisibility(View.GONE);
			showNameList = false;
		}
		
		bookNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit that leaves a non-empty name starts a new lookupBook request; clearing
				// the field hides the list instead.
				if (nameSearchEnabled) {
					String name = bookNameEdit.getText().toString();
					if (name != null && !"".equals(name)) {
						showNameList = true;
						lookupBook(name);
					} else {
						showNameList = false;
						nameListView.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Does nothing. lookupBook replaces it with a real listener once results arrive.
		nameList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// 语音按钮
		this.voiceButton = findViewById(R.id.note_voice);
		this.voiceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses once any picture bytes are held; otherwise it opens ColorBoxActivity.
				if (coverData != null && coverData.length > 0) {
					DiaLogUtils.showDialog(CreateNewNoteActivity.this, "一条笔记只能有一张图片",
							getString(R.string.ok), "");
				} else {
					Intent intent = new Intent(CreateNewNoteActivity.this, ColorBoxActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// 图片按钮
		this.picButton = findViewById(R.id.note_pic);
		this.picButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All nine slots are full at 9, and a tenth addPreview would index past
				// previewImageIds.
				if (imageCount == 9) {
					Toast.makeText(CreateNewNoteActivity.this,
							getString(R.string.note_full), Toast.LENGTH_SHORT)
							.show();
				} else {
					startChoosePics();
				}
			}
		});
		
		// 分享按钮
		this.shareButton = findViewById(R.id.note_share);
		this.shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flags start false and are only set when loadMeInfo answers. Until then, or
				// when none of these three is enabled, the alert is shown instead of the dialog.
				if(weixinShared || weiboShared || doubanShared) {
					showShareDialog();
				} else {
					DiaLogUtils.showDialog(CreateNewNoteActivity.this, getString(R.string.share_no_alert),
							getString(R.string.ok), "");
				}
			}
		});
		// Started last, after all views are bound, because its callback only sets flags.
		loadMeInfo();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 100: photo taken, 101: photo chosen from the gallery
		if (requestCode == 100 && data != null) {
			Bitmap bmp = null;
			if (data.hasExtra("shaishufang.takeCoverImagePath")) {
				String tempFilePath = data
						.getStringExtra("shaishufang.takeCoverImagePath");
				if (tempFilePath == null || "".equals(tempFilePath)) {
					return;
				}
				
				// The returned file is checked for existence and readability before it is read.
				File tempFile = PicUtil.getImageContentFromUri(
						CreateNewNoteActivity.this, tempFilePath);
				if (!tempFile.exists() || !tempFile.canRead()) {
					return;
				}

				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(tempFile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				// The buffer is sized to the file length and filled by a single read. If
				// decodeByteArray cannot decode the bytes it returns null, bmp stays null and
				// nothing is added.
				byte[] bmpData = new byte[(int) tempFile.length()];
				if (bis != null) {
					try {
						bis.read(bmpData);
						bmp = BitmapFactory.decodeByteArray(bmpData, 0,
								bmpData.length);
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The bitmap is re-encoded with PicUtil.Bitmap2Bytes, added to both lists, and shown
			// in slot imageCount.
			if (bmp != null) {
				try {
					coverData = PicUtil.Bitmap2Bytes(bmp);
					previewBitmaps.add(bmp);
					imageDataList.add(coverData);
					addPreview(coverData, bmp, imageCount);
				} catch (Exception e) {
				}
			}
		} else if (requestCode == 101
				&& data != null) {
			// A content: URI is resolved through PicUtil; any other value is treated as a plain
			// file path.
			final String picPath = data.getData().toString();
			File picFile = null;
			if (picPath.startsWith("content:")) {
				picFile = PicUtil.getImageContentFromUri(CreateNewNoteActivity.this, picPath);
			} else {
				picFile = new File(picPath);
			}
			// Only names ending in .jpg, .jpeg or .png are accepted, ignoring case. For example,
			// "IMG_1.JPG" passes, while "a.gif" gets the format toast and the method returns.
			if (picFile == null
					|| picFile.getName().equals("")
					|| !(picFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")
							|| picFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".jpeg")
							|| picFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".png"))
							) {
				Toast.makeText(CreateNewNoteActivity.this, R.string.pic_err_format, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// save the chosen picture to the cache off the UI thread, then open the crop screen
			new Thread() {
				@Override
				public void run() {
					final boolean saved = PicUtil.saveOriginalBmpData(
							CreateNewNoteActivity.this, picPath);
					// The result goes back to the UI thread because startCropActivity starts an
					// activity or shows a toast.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startCropActivity(saved);
						}
					});
				}
			}.start();
		}
	}
	
	/**
	 * First of two requests. Its callback re-reads the fields and requires chapter, page and note
	 * text to be non-empty, then calls publishNote. The fields are validated only after this
	 * request has already been sent. A failure without an exception returns silently.
	 */
	public void uploadNote(String myUserId, String bookId, String chapterNo,
			String pageNo) {// 上传笔记
		progressBar.setVisibility(View.VISIBLE);
		uploadResponse = new UploadResponse();
		NoteApi.getInstance().uploadNote(myUserId, bookId, chapterNo,
				pageNo, new Listener<UploadResponse>(CreateNewNoteActivity.this) {

					public void onResult(UploadResponse r, boolean success, Exception e) {
						// Cleared before the destroyed check, so the flag resets even when the
						// activity is gone.
						isLoading = false;
						if (!destroyed) {
							progressBar
									.setVisibility(View.INVISIBLE);
							String chapterNo = chapterEdit
									.getText().toString();
							String pageNo = pageNumberEdit
									.getText().toString();
							String content = noteEdit.getText()
									.toString();
							if (!success || e != null) {
								if (e != null) {
									Toast.makeText(CreateNewNoteActivity.this,
											"上传失败，请重新上传", Toast.LENGTH_SHORT).show();
								}
								return;
							}
							// 章节 页码为空
							if (((chapterNo == null || "".equals(chapterNo)) || (pageNo == null || "".equals(pageNo)))) {
								DiaLogUtils.showDialog(CreateNewNoteActivity.this,
										getString(R.string.note_part_empty),
										getString(R.string.ok), "");
								return;
							} else {
								if (content == null
										|| "".equals(content)) {
									DiaLogUtils.showDialog(CreateNewNoteActivity.this,
											getString(R.string.note_part_empty),
											getString(R.string.ok), "");
									return;
								} else {
									// An empty image list is sent as null rather than as an empty
									// list.
									if (imageDataList != null
											&& imageDataList.size() > 0) {
										publishNote(
												uid,
												bid,
												bookNameEdit
														.getText()
														.toString(),
												chapterNo,
												pageNo,
												content,
												imageDataList);
									} else {
										publishNote(
												uid,
												bid,
												bookNameEdit
														.getText()
														.toString(),
												chapterNo,
												pageNo,
												content,
												null);
									}
								}
							}
						}
					}
				}, uploadResponse);
	}

	/**
	 * Second request, carrying the note content and images. UserApi.publishNote takes the book id
	 * before the user id and the page before the chapter, unlike this method's parameters.
	 */
	public void publishNote(String myUserId, String bookId, String bookName,
			String chapterNo, String pageNo, String content,
			ArrayList<byte[]> imageData) {// 上传笔记文章
		publishResponse = new PublishResponse();
		publishing = true;
		isLoading = true;
		UserApi
				.getInstance().publishNote(bookId, myUserId, bookName, pageNo, chapterNo, content,
						imageData, new Listener<PublishResponse>(
								CreateNewNoteActivity.this) {
							public void onResult(PublishResponse r, boolean success, Exception e) {
								publishing = false;
								isLoading = false;
								if (destroyed) {
									return;
								}
								if (!success || e != null) {
									if (e != null) {
										Toast.makeText(
												CreateNewNoteActivity.this,
												"上传失败，请重新上传",
												Toast.LENGTH_SHORT).show();
										saveText.setText(getString(R.string.save_note));
										saveText.setEnabled(true);
									}
									return;
								} else {
									// A success without a url is treated as no result: no event is
									// logged and no dialog is shown.
									String url = r.url;
									if (url == null || "".equals(url)) {
										return;
									}
									
									// Logs the creation event with the new note id, then sets the
									// shared refresh flag for MyClassActivity.
									TCAgent.onEvent(CreateNewNoteActivity.this, PageNames.CREATE_NOTE_EVENT, r.noteId);
									
									showSendSuccessDialog();
									
									MyClassActivity.coverAction = MyClassActivity.ACTION_REFRESH;
								}
							}
						}, publishResponse);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with onPageEnd in onPause, so the page is tracked only while it is in the
		// foreground.
		TCAgent.onPageStart(this, PageNames.CREATE_NOTE);
		
		// Called on every resume because the crop screen reports back only through
		// MyClassActivity.coverAction, not through onActivityResult.
		loadCroppedImage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, PageNames.CREATE_NOTE);
	}
	
	@Override
	public void onDestroy() {
		// Set before super.onDestroy so callbacks that arrive during or after teardown see it.
		this.destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;

		// The back key always goes through handleBack and is reported as consumed. The system does
		// not finish the activity by itself; handleBack decides. Other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.handleBack();
		} else
			consumed = super.onKeyDown(keyCode, event);

		return consumed;
	}
	
	// 11: crop finished, 12: crop cancelled
	private void loadCroppedImage() {
		// Loads the cropped bytes from the cache, decodes them and adds them like any other
		// picture. Resetting coverAction to 0 keeps a later resume from adding the same image
		// again. Values other than 11 and 12, such as ACTION_REFRESH, are left untouched.
		if (MyClassActivity.coverAction == 11) {
			coverData = PicUtil.loadBytesDataFromCache("CROPED_IMAGE.jpg");
			if (coverData != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(coverData, 0,
						coverData.length);
				if (bmp != null) {
					previewBitmaps.add(bmp);
					imageDataList.add(coverData);
					addPreview(coverData, bmp, imageCount);
				}
			}
			MyClassActivity.coverAction = 0;
		} else if (MyClassActivity.coverAction == 12) {
			coverData = null;
			MyClassActivity.coverAction = 0;
		}
	}
	
	/**
	 * Starts the crop screen with plain startActivity and the intentfrom extra 10. The result
	 * comes back through coverAction on the next onResume, not through onActivityResult.
	 */
	private void startCropActivity(boolean succ) {
		if (succ) {
			Intent i = new Intent(this, CropActivity.class);
			i.putExtra("com.quarivio.client.shaishufang.intentfrom", 10);
			startActivity(i);
		} else {
			Toast.makeText(this, "originalBmpData\u4fdd\u5b58\u5230cache\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows bmp in slot position and makes the slot open a one-item sheet whose delete action
	 * calls removeImage with that slot index. Callers pass imageCount, so slots fill in order.
	 */
	private void addPreview(byte[] data, Bitmap bmp, final int position) {
		ImageView imageView = ((ImageView) findViewById(previewImageIds[position]));

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ActionSheet
				SelectItemDialog s = new SelectItemDialog(CreateNewNoteActivity.this);
				s.addItem("删除", new SelectItemDialog.OnSelectItemListener() {
					@Override
					public void onItemSelected(SelectItemDialog dialog) {
						// 执行删除操作
						dialog.dismiss();
						// The position was captured when the listener was attached. removeImage
						// re-attaches every listener, so the indexes stay aligned after a delete.
						removeImage(position);
					}
				});
				s.show();
			}
		});
		imageView.setImageBitmap(bmp);
		imageView.setVisibility(View.VISIBLE);
		imageCount++;
	}
	
	/**
	 * Clears every filled slot, removes the entry from both lists, and re-adds the rest from slot
	 * 0. For example, with three pictures, deleting index 1 clears slots 0–2 and leaves two
	 * entries, which are rebuilt into slots 0 and 1 with imageCount back at 2.
	 */
	private void removeImage(int imageIndex) {
		for (int i = 0; i < imageDataList.size(); i++) {
			ImageView imageView = ((ImageView) findViewById(previewImageIds[i]));
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.GONE);
		}

		previewBitmaps.remove(imageIndex);
		imageDataList.remove(imageIndex);
		
		// addPreview increments imageCount once per call, so the rebuild below would double-count
		// unless the counter is first reset. The loop then brings it back to the number of
		// remaining images.
		imageCount = 0;
		for (int i = 0; i < imageDataList.size(); i++) {
			addPreview(imageDataList.get(i), previewBitmaps.get(i), i);
		}
	}

	/**
	 * Cannot be dismissed without choosing. The positive button opens BookDetailActivity for this
	 * user and book and finishes. The negative button sets the refresh flag and finishes.
	 */
	final void showSendSuccessDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.note_send_ok))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.addiconsok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// 返回到上一页面
								Intent intent = new Intent(
										CreateNewNoteActivity.this,
										BookDetailActivity.class);
								intent.putExtra("id", uid);
								intent.putExtra("status.query", bid);
								intent.putExtra("status.fromui", MORE_ACTION_IMG);
								startActivity(intent);
								finish();
							}})
				.setNegativeButton(getString(R.string.note_send_tosee),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// 返回到上一页面
								MyClassActivity.coverAction = MyClassActivity.ACTION_REFRESH;
								finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The dialog is created once and reused. Its layout is set again on every show, so the icon
	 * views are looked up and their listeners re-bound each time.
	 */
	public void showShareDialog() {
		if (shareDialog == null) {
			shareDialog = new AlertDialog.Builder(CreateNewNoteActivity.this).create();
		}
		shareDialog.show();
		Window window = shareDialog.getWindow();
		window.setContentView(R.layout.note_share);

		qqIv = (ImageView) window.findViewById(R.id.share_qq_iv);
		// Each icon uses its plain drawable when its flag is set and the _no drawable otherwise.
		if(qqShared) {
			qqIv.setImageResource(R.drawable.sharenote_qq);
		} else {
			qqIv.setImageResource(R.drawable.sharenote_qq_no);
		}
		weiboIv = (ImageView) window.findViewById(R.id.share_weibo_iv);
		if(weiboShared) {
			weiboIv.setImageResource(R.drawable.sharenote_sina);
		} else {
			weiboIv.setImageResource(R.drawable.sharenote_sina_no);
		}
		doubanIv = (ImageView) window.findViewById(R.id.share_douban_iv);
		if(doubanShared) {
			doubanIv.setImageResource(R.drawable.sharenote_douban);
		} else {
			doubanIv.setImageResource(R.drawable.sharenote_douban_no);
		}
		
		qqIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target passes its own numeric code and the three icon views to
				// Utils.shareNoteTo, then closes the dialog.
				Utils.shareNoteTo(CreateNewNoteActivity.this, 4, qqIv, weiboIv, doubanIv);
				shareDialog.dismiss();
			}
		});
		
		weiboIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareNoteTo(CreateNewNoteActivity.this, 3, qqIv, weiboIv, doubanIv);
				shareDialog.dismiss();
			}
		});
		
		doubanIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.shareNoteTo(CreateNewNoteActivity.this, 5, qqIv, weiboIv, doubanIv);
				shareDialog.dismiss();
			}
		});
		
		window.findViewById(R.id.share_weixin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.shareNoteTo(CreateNewNoteActivity.this, 0, qqIv, weiboIv, doubanIv);
						shareDialog.dismiss();
					}
				});

		window.findViewById(R.id.share_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
	}
	
	/**
	 * Each result replaces scanBooks entirely. An empty result hides the list. A non-empty one
	 * shows it with a new BookHelpAdapter, and a tap opens that book's detail screen and finishes
	 * this activity, so the draft is dropped.
	 */
	private void lookupBook(String bookName) {
		bookLookupResponse = new BookLookupResponse();
		BookApi.getInstance().lookupBook(bookName, new Listener<BookLookupResponse>(
				CreateNewNoteActivity.this) {
					public void onResult(BookLookupResponse r, boolean success, Exception e) {
						if (!destroyed) {
							if (!success || e != null) {
								return;
							}
							
							if (r == null || r.lookupBookInfo == null) {
								return;
							}
							
							scanBooks.clear();
							for (int i = 0; i < r.lookupBookInfo.size(); i++) {
								BookLookupResponse.LookupBookInfo item = r.lookupBookInfo
										.get(i);
								ScanBook scanInfo = new ScanBook();
								scanInfo.setId(item.id);
								scanInfo.setName(item.name);
								scanInfo.setImageFile(item.imageFile);
								scanBooks.add(scanInfo);
							}

							if (scanBooks.size() == 0) {
								showNameList = false;
								nameListView.setVisibility(View.GONE);
							} else {
								showNameList = true;
								nameListView.setVisibility(View.VISIBLE);
							}
							BookHelpAdapter adapter = new BookHelpAdapter(
									CreateNewNoteActivity.this,
									scanBooks);
							nameList.setAdapter(adapter);
							nameList.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int position, long id) {
									Intent intent = new Intent(CreateNewNoteActivity.this, BookDetailActivity.class);
									intent.putExtra("id", uid);
									// position indexes scanBooks, the same list the adapter was
									// built from.
									intent.putExtra("status.query", scanBooks.get(position).getId());
									intent.putExtra("status.fromui", MORE_ACTION_IMG);
									startActivity(intent);
									finish();
								}
							});
						}
					}
				}, bookLookupResponse);
	}

	/**
	 * Asks for the info of BaseActivity.meID. An error is shown through DiaLogUtils.showError and
	 * leaves all share flags unchanged.
	 */
	final void loadMeInfo() {
		meInfo = new MeInfoResponse();
		UserApi
				.getInstance().getMeInfo(BaseActivity.meID, new Listener<MeInfoResponse>(
						CreateNewNoteActivity.this) {

					@Override
					public void onResult(MeInfoResponse r, boolean success, Exception error) {
						if (destroyed) {
							return;
						}
						if (error != null) {
							DiaLogUtils.showError(
									CreateNewNoteActivity.this, error, null,
									null);
							return;
						}
						
						weixinShared = r.wxShareEnabled == 1;
						doubanShared = r.doubanEnabled == 1;
						weiboShared = r.wbShareEnabled == 1;
						qqShared = r.qqShareEnabled == 1;
					}
				}, this.meInfo);
	}
	
	/**
	 * Cannot be dismissed without choosing. "Give up" finishes and sets the refresh flag; "go on"
	 * only closes the dialog.
	 */
	private void confirmGiveUp() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.createnote_giveup))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.giveup),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								CreateNewNoteActivity.this.finish();
								MyClassActivity.coverAction = MyClassActivity.ACTION_REFRESH;
							}
						})
				.setNegativeButton(getString(R.string.goon),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Asks for confirmation if any picture bytes are held or any of the four text fields is
	 * non-empty; otherwise it finishes at once. A null coverData after a cancelled crop counts as
	 * no picture.
	 */
	final void handleBack() {
		if (coverData != null && coverData.length > 0) {
			confirmGiveUp();
		} else if (bookNameEdit.getText().toString() != null
				&& !"".equals(bookNameEdit.getText().toString())) {
			confirmGiveUp();
		} else if (chapterEdit.getText().toString() != null
				&& !"".equals(chapterEdit.getText().toString())) {
			confirmGiveUp();
		} else if (pageNumberEdit.getText().toString() != null
				&& !"".equals(pageNumberEdit.getText().toString())) {
			confirmGiveUp();
		} else if (noteEdit.getText().toString() != null
				&& !"".equals(noteEdit.getText().toString())) {
			confirmGiveUp();
		} else {
			finish();
		}
	}

	/** Picks a picture from the gallery; onActivityResult takes it under request 101. */
	private void startChoosePics() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 101);
	}
}
