/*
 * Edits one book's name, author, category, press, publication date and cover, then submits them
 * through BookService.editBook. onCreate takes the starting values from the intent extras, or from
 * the saved-state bundle when one exists, and wires each row to its editor. The cover row opens
 * BookCoverActivity. The category and press rows open BookCategoryActivity, and their results come
 * back through onActivityResult. The date row opens a date picker, and a cropped cover is picked
 * up in onResume from the static MyClassActivity.coverAction flag. coverBytes is shared by the
 * cover loaders, the save call, the unsaved-change check and state saving, while handleBack
 * compares the widgets with the starting values before leaving.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarivio.client.shaishufang.service.BookService;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.BookSubmitResult;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * 编辑图书
 */
public class EditBookActivity extends BaseActivity {

	/**
	 * Log tag passed to every SSFLog call in this class.
	 */
	private static final String TAG = "EditBookActivity";

	/**
	 * 进入编辑界面的来源页面
	 */
	private String from;

	/** 返回按钮 */
	private View backButton;

	/** 标题 */
	private TextView titleView;

	/** 完成按钮 */
	private View saveButton;

	/** 封面行 */
	private View coverRow;

	/** 书名行 */
	private View nameRow;

	/** 作者行 */
	private View authorRow;

	/** 分类行 */
	private View categoryRow;

	/** 出版社行 */
	private View pressRow;

	/** 出版时间行 */
	private View pressTimeRow;

	/** 封面图片 */
	private ImageView coverImage;

	/** 书名 */
	private EditText nameInput;

	/** 作者 */
	private EditText authorInput;

	/** 出版社显示 */
	private TextView pressView;

	/** 分类名显示 */
	private TextView categoryView;

	/** 出版时间显示 */
	private TextView pressTimeView;

	/** 传入的书籍 */
	private BookModel book;

	/** 书籍id */
	private String bookId;

	/** 书名 */
	private String bookName;

	/** 作者 */
	private String bookAuthor;

	/** 分类名 */
	private String categoryName;

	/** 分类id */
	private String categoryId;

	/** 传入的封面 */
	private Bitmap coverBitmap;

	/** 封面byte数组 */
	private byte[] coverBytes = new byte[0];

	/** 出版社name */
	private String pressName;

	/** 出版时间 */
	private String pressTime;

	/** 进度条 */
	private ProgressBar progressBar;

	/**
	 * Passed to editBook together with the callback and read in onSuccess for the result code and
	 * the message, so a new one is created before each request.
	 */
	private BookSubmitResult submitResult;
	ImageSize imageSize = new ImageSize(240, 400);
	/**
	 * Cover picker images show the default cover while loading, on an empty URI and on failure.
	 * They bypass the memory and disk caches, are stretched to the target size and decoded as
	 * RGB_565, which uses 2 bytes per pixel and has no alpha.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.book_default_corver)
			.showImageForEmptyUri(R.mipmap.book_default_corver)
			.showImageOnFail(R.mipmap.book_default_corver).cacheInMemory(false)
			.cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_book);
		// 获取传递参数
		bookId = getIntent().getStringExtra("shaishufang.bid");
		// A bitmap passed by the caller takes priority over loading book.getImg() further down.
		coverBitmap = getIntent().getParcelableExtra("shaishufang.cover");
		book = (BookModel) getIntent().getSerializableExtra("book");
		bookName = getIntent().getStringExtra("shaishufang.name");
		SSFLog.i(TAG, "1--" + bookName);
		bookAuthor = getIntent().getStringExtra("shaishufang.author");
		categoryName = getIntent().getStringExtra("shaishufang.category");
		categoryId = getIntent().getStringExtra("shaishufang.categoryId");
		pressName = getIntent().getStringExtra("shaishufang.press");
		pressTime = getIntent().getStringExtra("shaishufang.press_time");
		from = getIntent().getStringExtra("from");
		// 恢复被系统回收前保存的状态

		if (savedInstanceState != null) {
			// Saved state overrides the intent extras, using the same keys that
			// onSaveInstanceState writes, so after a restore the original values still describe
			// the book as it was first received.
			bookId = savedInstanceState.getString("shaishufang.bid");
			coverBitmap = savedInstanceState.getParcelable("shaishufang.cover");
			book = (BookModel) savedInstanceState.getSerializable("book");
			bookName = savedInstanceState.getString("shaishufang.name");
			SSFLog.i(TAG, "2--" + bookName);
			bookAuthor = savedInstanceState.getString("shaishufang.author");
			SSFLog.i(TAG, bookAuthor);
			categoryName = savedInstanceState.getString("shaishufang.category");
			categoryId = savedInstanceState.getString("shaishufang.categoryId");
			pressName = savedInstanceState.getString("shaishufang.press");
			pressTime = savedInstanceState.getString("shaishufang.press_time");
			from = savedInstanceState.getString("from");
			// The cover travels as a cache-file path rather than as bytes in the bundle. With no
			// path, or an unreadable file, readSavedCover returns null and the bundle's bitmap
			// stays in place.
			byte[] savedCover = readSavedCover(savedInstanceState.getString("edit.coverFile"));
			if (savedCover != null) {
				coverBytes = savedCover;
				coverBitmap = BitmapFactory.decodeByteArray(savedCover, 0, savedCover.length);
			}
		}

		titleView = (TextView) findViewById(R.id.center_text);

		String titleString = getString(R.string.alter_book);
		SSFLog.i(TAG, "from"+from);
		SSFLog.i(TAG, "title"+titleString);
		// The title string is used only when the caller's "from" extra equals the same string;
		// every other source, null included, gets the edit_bookname title.
		if(getString(R.string.alter_book).equals(from))
			titleView.setText(titleString);
		else {
			titleView.setText(getResources().getString(R.string.edit_bookname));
		}
		// The create_book layout is shared, so its bottom block and the ISBN row are hidden for
		// editing.
		findViewById(R.id.create_book_bottom).setVisibility(View.GONE);

		saveButton = findViewById(R.id.set_button);
		saveButton.setVisibility(View.VISIBLE);
		ImageView settingTag=(ImageView)findViewById(R.id.set_buttonimg);
		settingTag.setImageResource(R.mipmap.icon_close_y);
		backButton = findViewById(R.id.back_button);
		ImageView backTag=(ImageView)findViewById(R.id.back_button_iv);
		backTag.setImageResource(R.mipmap.icon_close_x);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.GONE);
		// 封面行
		coverRow = findViewById(R.id.book_cover);
		((TextView) coverRow.findViewById(R.id.name)).setText(R.string.book_cover);
		coverImage = (ImageView) coverRow.findViewById(R.id.icon);
		// A remote cover only fills coverBitmap and the view and never touches coverBytes, so
		// showing it does not count as an unsaved change.
		if (coverBitmap != null) {
			coverImage.setImageBitmap(coverBitmap);
		} else if (book != null) {
			imageloader.loadImage( book.getImg(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {
					coverBitmap = loadedImage;
					coverImage.setImageBitmap(loadedImage);
				}
			});
		}
		((EditText) coverRow.findViewById(R.id.form)).setVisibility(View.GONE);
		coverRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent();
				newIntent.setClass(EditBookActivity.this,
						BookCoverActivity.class);
				// onActivityResult does not check this request code; the cover comes back under
				// result code 1000 with a "path" extra.
				startActivityForResult(newIntent,
						10010);

			}
		});
		// 书名行
		nameRow = findViewById(R.id.book_name);
		((TextView) nameRow.findViewById(R.id.name)).setText(R.string.book_name);
		nameRow.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
		nameInput = (EditText) nameRow.findViewById(R.id.form);
		nameInput.setText(bookName);
		// The cursor stays hidden until the field is tapped, and the tap moves the caret to the
		// end of the text.
		nameInput.setCursorVisible(false);
		nameInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameInput.setCursorVisible(true);
				nameInput.setSelection(nameInput.getText().toString().length());

			}
		});

		// 作者行
		authorRow = findViewById(R.id.book_author);
		((TextView) authorRow.findViewById(R.id.name))
				.setText(R.string.book_author);
		authorRow.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
		authorInput = (EditText) authorRow.findViewById(R.id.form);
		authorInput.setText(bookAuthor);
		authorInput.setCursorVisible(false);
		authorInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authorInput.setCursorVisible(true);

			}
		});
		// ISBN行
		findViewById(R.id.book_isbn).setVisibility(View.GONE);
		findViewById(R.id.isbn_line).setVisibility(View.GONE);
		// 分类
		categoryRow = findViewById(R.id.book_class);
		((TextView) categoryRow.findViewById(R.id.name))
				.setText(R.string.book_category);
		categoryRow.findViewById(R.id.form).setVisibility(View.GONE);
		categoryView=(TextView)categoryRow.findViewById(R.id.form2);
		categoryView.setVisibility(View.VISIBLE);
		categoryView.setCursorVisible(false);
		categoryView.setText(categoryName);
		categoryRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditBookActivity.this,
						BookCategoryActivity.class);
				intent.putExtra("shaishufang.from", getResources().getString(R.string.book_category));
				// The "shaishufang.from" extra tells BookCategoryActivity which list to show. A
				// category comes back with result code 1010 and the "categoryName" and
				// "categoryID" extras.
				startActivityForResult(intent, 1010);
				overridePendingTransition(R.anim.in_from_down, 0);
			}
		}); // 出版社
		pressRow = findViewById(R.id.book_press);
		((TextView) pressRow.findViewById(R.id.name))
				.setText(R.string.book_press);
		pressRow.findViewById(R.id.form).setVisibility(View.GONE);
		pressView = (TextView) pressRow.findViewById(R.id.form2);
		pressView.setVisibility(View.VISIBLE);
		pressView.setCursorVisible(false);
		pressView.setText(pressName);
		pressRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditBookActivity.this,
						BookCategoryActivity.class);
				intent.putExtra("shaishufang.from", getResources().getString(R.string.book_press));
				// This opens the same picker as the category row with the press label;
				// onActivityResult reads a press under result code 2020 from the "press" extra.
				startActivityForResult(intent, 1010);
				overridePendingTransition(R.anim.in_from_down,
						R.anim.out_to_up);

			}
		});
		// 出版时间
		pressTimeRow = findViewById(R.id.book_press_time);
		((TextView) pressTimeRow.findViewById(R.id.name))
				.setText(R.string.book_press_time);
		pressTimeRow.findViewById(R.id.form).setVisibility(View.GONE);
		pressTimeView = (TextView)pressTimeRow.findViewById(R.id.form2);
		pressTimeView.setVisibility(View.VISIBLE);
		pressTimeView.setText(pressTime);
		pressTimeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handled by onCreateDialog case 1. The dialog is managed, so it is built once and
				// the picker keeps its last position on later openings.
				showDialog(1);
			}
		});
		//完成事件
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TCAgent.onEvent(EditBookActivity.this, TalkingDataConstants.EVENT_EDIT_BOOK_COMPLETE,"完成编辑图书");
				progressBar.setVisibility(View.VISIBLE);
				// The save sends the current widget text, not the stored fields. categoryId is the
				// latest selection, and coverBytes is still empty when no new cover was chosen.
				saveBook(bookId, nameInput.getText().toString(), authorInput.getText().toString(),
						pressView.getText().toString(), pressTimeView.getText().toString(), categoryId, coverBytes);
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SSFLog.i(TAG, "onSaveInstanceState");
		// The original values and the current widget text are saved separately: the originals feed
		// hasUnsavedChanges, and the "edit.*" texts are put back by onRestoreInstanceState.
		outState.putParcelable("intent", getIntent());
		outState.putString("shaishufang.bid", bookId);
		outState.putSerializable("book", book);
		outState.putString("shaishufang.name", bookName);
		outState.putString("shaishufang.author", bookAuthor);
		outState.putString("shaishufang.category", categoryName);
		outState.putString("shaishufang.categoryId", categoryId);
		outState.putString("shaishufang.press", pressName);
		outState.putString("shaishufang.press_time", pressTime);
		outState.putString("from", from);
		outState.putString("edit.name", nameInput.getText().toString());
		outState.putString("edit.author", authorInput.getText().toString());
		outState.putString("edit.category", categoryView.getText().toString());
		outState.putString("edit.press", pressView.getText().toString());
		outState.putString("edit.press_time", pressTimeView.getText().toString());
		if (coverBytes != null && coverBytes.length != 0) {
			// The file has a fixed name, so each save overwrites it. On an IOException no path is
			// stored, and a restore falls back to the bundle's cover bitmap.
			File coverFile = new File(getCacheDir(), "edit_book_cover.jpg");
			try {
				FileOutputStream out = new FileOutputStream(coverFile);
				try {
					out.write(coverBytes);
				} finally {
					out.close();
				}
				outState.putString("edit.coverFile", coverFile.getPath());
			} catch (IOException e) {
				SSFLog.i(TAG, "cover not saved");
			}
		}
	}

	/**
	 * Reads the whole file into an array sized from file.length(); a null path or any IOException
	 * yields null.
	 */
	private byte[] readSavedCover(String path) {
		if (path == null) return null;
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				byte[] data = new byte[(int) file.length()];
				file.readFully(data);
				return data;
			} finally {
				file.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	// 保存新书籍信息
	public void saveBook(String bookId, String bookname, String bookAuthor,
						 String pressName, String pressTime, String categoryId, byte[] imageData) {
		submitResult = new BookSubmitResult();
		final UpdatePopupWindow updateWindow = new UpdatePopupWindow(this);
		BookService.getInstance().editBook(bookId, bookname, bookAuthor, pressName,
				pressTime, categoryId, imageData, new ResponseCallback() {

					@Override
					public void onSuccess(ApiResponse response) {
						// Success here only means the request completed: the change is accepted
						// only when submitResult's result is "1". Otherwise its message is shown,
						// or "操作失败" when the message is null or empty.
						progressBar.setVisibility(View.GONE);
						// 结果
						if ("1".equals(submitResult.getResult())) {
							// 清空分类id
							EditBookActivity.this.categoryId = null;
							// 弹出对话框提示修改成功,对话框自动消失，并退出该界面
							updateWindow.updateSuccessAutoDismiss(getResources().getString(R.string.edit_book_success));
							// categoryId and coverBytes are cleared after a successful save, and
							// the activity finishes only when the popup is dismissed.
							progressBar.setVisibility(View.GONE);

							// 清空封面数据
							coverBytes = null;

							// Dismissing the popup returns result code 5050 to the caller and
							// closes this screen.
							updateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									Intent intent = new Intent();
									setResult(5050, intent);
									finish();
								}
							});

						} else {
							progressBar.setVisibility(View.GONE);
							String msg = submitResult.getMessage();
							if (msg == null || "".equals(msg)) {
								msg = "操作失败";
							}
							updateWindow.updateFailed(msg);
						}
					}

					@Override
					public void onFailure(String msg) {
						// A request failure shows the callback's message as it is, without reading
						// submitResult.
						updateWindow.updateFailed(msg);
						progressBar.setVisibility(View.GONE);
					}
				}, submitResult);
	}

	// 出版时间选择对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar = null;
		int year, month, day;
		switch (id) {
			case 1:
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());

				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				// No date-set listener is given; the positive button reads the picker directly.
				// The initial date is the current day when the dialog is first built.
				dialog = new DatePickerDialog(this, null, year, month, day);
				final DatePickerDialog datedialog = (DatePickerDialog) dialog;
				// BUTTON2 and BUTTON1 are the older constant names for the negative and positive
				// dialog buttons.
				datedialog.setButton(DialogInterface.BUTTON2, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						dlg.cancel();
					}
				});
				datedialog.setButton(DialogInterface.BUTTON1, "完成", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						DatePicker dp = datedialog.getDatePicker();
						int qYear = dp.getYear();
						int qMonth = dp.getMonth();
						int qDay = dp.getDayOfMonth();
						// getMonth() is zero-based, hence the +1, and no zero padding is added, so
						// a month index of 0 with day 5 becomes "…-1-5".
						pressTimeView.setText(qYear + "-" + (qMonth + 1) + "-"+ qDay);
					}
				});
				break;
			default:
				break;
		}
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an intent is ignored entirely. The branches below are chosen by result
		// code, not by request code.
		if (data == null) {
			return;
		}
		if (resultCode == 1000) {
			String path = data.getStringExtra("path");
			// Null paths and paths shorter than seven characters are dropped without feedback.
			if(path==null||path.length()<7)return;
			SSFLog.i(TAG, path);
			File f = new File(path);
			// A path to a missing file is treated as a cancelled cover choice.
			if (!f.exists()) {
				Toast.makeText(this, "取消封面选择", Toast.LENGTH_SHORT).show();
				return;
			}
			imageloader.displayImage("file://" + path,coverImage,
					displayOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
							// The bytes that get uploaded are produced from the loaded bitmap by
							// PicUtil, so they may differ from the file at the original path.
							coverBytes = PicUtil.bmpToWXByteArrayUnder800k(loadedImage);
							coverImage.setImageBitmap(loadedImage);
							coverRow.findViewById(R.id.form).setVisibility(View.INVISIBLE);
							super.onLoadingComplete(imageUri, imageView, loadedImage);
						}
					});
		}
		if (resultCode == 1010) { // 分类选择
			String newCategory = data
					.getStringExtra("categoryName");
			// categoryId is replaced even when the returned name is empty, but the label changes
			// only for a non-empty name.
			categoryId = data.getStringExtra("categoryID");
			if (newCategory != null && !"".equals(newCategory))
			{
				categoryView.setText(newCategory);
			}
		}
		if (resultCode == 2020) { // 出版社
			String newPress = data
					.getStringExtra("press");
			if (newPress != null && !"".equals(newPress))
				pressView.setText(newPress);
		}
	}

	@Override
	protected void sendMessage(int what, String args) {
		// A negative "what" falls back to SEND_MESSAGE, and the message is posted to the inherited
		// handler with args as its obj.
		if (what < 0) {
			what = SEND_MESSAGE;
		}
		Message m = Message.obtain(handler, what, args);
		if (m != null) {
			m.sendToTarget();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same unsaved-change check as the close button and
		// is consumed by returning true.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			handleBack();
			return true;
		}
		else
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 放弃编辑确认对话框
	 */
	private void showGiveUpDialog() {
		// Not cancelable, so the user must pick one of the two buttons. Giving up calls finish()
		// directly and skips the exit animation set in onBackPressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.edit_giveup))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.giveup),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								EditBookActivity.this.finish();
							}
						})
				.setNegativeButton(getString(R.string.edit_goon),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, TalkingDataConstants.EditBookActivity);

		// A cropped cover arrives through a static flag rather than onActivityResult, so it is
		// checked on every resume.
		loadCroppedCover();
	}


	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, TalkingDataConstants.EditBookActivity);

	}

	/**
	 * 加载图片剪裁服务返回的封面图片
	 */
	private void loadCroppedCover() {
		// coverAction is static shared state, and resetting it to 0 makes each crop result apply
		// only once.
		if (MyClassActivity.coverAction == 11) { // 图片已经被剪裁
			coverBytes = PicUtil.loadBytesDataFromCache("CROPED_IMAGE.jpg");
			if (coverBytes != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
				if (bitmap != null) {
					coverImage.setImageBitmap(bitmap);
					coverRow.findViewById(R.id.form).setVisibility(View.INVISIBLE);
				}
			}
			MyClassActivity.coverAction = 0;
		} else if (MyClassActivity.coverAction == 12) { // 剪裁被放弃
			MyClassActivity.coverAction = 0;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has filled the widgets from the original values, so the user's
		// unsaved edits replace them.
		nameInput.setText(savedInstanceState.getString("edit.name"));
		authorInput.setText(savedInstanceState.getString("edit.author"));
		categoryView.setText(savedInstanceState.getString("edit.category"));
		pressView.setText(savedInstanceState.getString("edit.press"));
		pressTimeView.setText(savedInstanceState.getString("edit.press_time"));
	}
	
	@Override
	protected void onDestroy() {
		SSFLog.i(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * 处理回退
	 */
	private void handleBack() {
		// Leaves without asking only when hasUnsavedChanges finds nothing; otherwise the give-up
		// dialog decides.
		if (hasUnsavedChanges()) {
			showGiveUpDialog();
		} else {
			onBackPressed();
		}
	}

	/**
	 * 检查用户是否修改了图书信息或封面
	 * @return true=已经修改
	 */
	private boolean hasUnsavedChanges() {
		// Returns true as soon as any check differs, so a null cover array, or any cover bytes at
		// all, counts as a change even when the text fields match. Name, author and press time
		// compare the stored intent values against the current widget text, so a null stored value
		// also counts as changed. Category and press names treat a null stored value as empty text.
		return  coverBytes == null
				|| (coverBytes!=null&&coverBytes.length != 0)
				|| nameInput.getText().toString() == null
				|| bookName == null || !bookName.equals(nameInput.getText().toString())
				|| authorInput.getText().toString() == null
				|| bookAuthor == null || !bookAuthor.equals(authorInput.getText().toString())
				|| !(categoryName == null ? "" : categoryName).equals(categoryView.getText().toString())
				|| !(pressName == null ? "" : pressName).equals(pressView.getText().toString())
				|| pressTime == null || !pressTime.equals(pressTimeView.getText().toString());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit transition with the slide-out animation.
		overridePendingTransition(0,R.anim.activity_out_from_top);
	}
}
