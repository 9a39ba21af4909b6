/*
 * Runs the screen where a user writes a note on a book, with an optional page or chapter number
 * and pictures from the camera or gallery, and posts it to the server. onCreate reads the book
 * from the intent, builds the views and a two-page pager (book details, then four picture slots),
 * and restores saved state after recreation. Camera and gallery results arrive in onActivityResult
 * and are added to addPicList, and refreshPreviews then fills the slots in list order. submitNote
 * sends text, number and pictures, with large files shrunk through addPicParam and the two
 * sample-size helpers. On a successful publish it clears the pictures and opens the share screen.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quarivio.client.shaishufang.adapter.AddNotePagerAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.NoteModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.view.CustomViewPager;
import com.quarivio.client.shaishufang.view.PicPopupWindow;
import com.quarivio.client.shaishufang.view.SharePopupWindow;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddNoteActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {
	ClipboardManager clipboardManager;
	private EditText commentEdit;//评论内容
	/**
	 * Paths of files this screen itself made (camera and crop results); clearPictures deletes
	 * these from disk, while gallery picks are never listed here, so the user's own photos are
	 * left alone.
	 */
	private List<String> captureList = new ArrayList<String>();
	private RadioButton leftRadio;
	private RadioButton rightRadio;
	private ImageButton cameraButton;//相机按钮
	private TextView deletePicView;//清除所有图片的按钮
	private ImageView cameraShow1;//照片
	private ImageView cameraShow2;//照片 
	private ImageView cameraShow3;//照片被覆盖
	private ImageView cameraShow4;//照片被覆盖
	private View progressView;//加载进度
	private TextView noticeText;//笔记提示页数，章数
	private ImageView avatarView;//用户头像
	private EditText numEdit;//页数或章节数
	private String avatarUrl;//用户头像链接
	private BookModel book;//书籍信息
	/**
	 * Indexed by a picture's position in addPicList, so the first selected picture is uploaded
	 * under "img1".
	 */
	String[] imageParamNames = new String[] { "img1", "img2", "img3", "img4" };//上传的图片名
	String logTag = "AddNoteActivity";//log标志
	private CustomViewPager viewPager;//页面翻页
	/**
	 * Set just before the camera or gallery is launched and read back in onActivityResult; it is
	 * saved in onSaveInstanceState because the activity can be recreated while the camera app is
	 * in front.
	 */
	private Uri outputFileUri;//控制拍照，选择照片，页面跳转,标记
	private PicPopupWindow picPopupWindow;//PopupWindow点击屏幕空白处关闭
	/**
	 * Absolute paths in the order chosen; the position of each decides both its preview slot and
	 * its upload field name, and a path already present is refused with a toast.
	 */
	List<String> addPicList = new ArrayList<String>();//评论添加的图片

	/**
	 * Caching is off in memory and on disk, so each preview of a local file is decoded fresh;
	 * IN_SAMPLE_INT and RGB_565 keep the decoded bitmaps small.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.book_default_corver)  //设置图片在加载时显示的图片
		.showImageForEmptyUri(R.mipmap.book_default_corver)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.mipmap.book_default_corver) //设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(false)   //设置下载的图片是否缓存在内存中
		.cacheOnDisk(false) //设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_enter_from_bottom, 0); 
		//开始动画效果
		setContentView(R.layout.activity_add_note);
		// A saved bundle overrides the intent extra, so the book survives recreation even if the
		// intent were rebuilt.
		book = (BookModel) getIntent().getSerializableExtra("book");
		if (savedInstanceState != null) {
			book = (BookModel) savedInstanceState.getSerializable("book");
		} 
		// initViews must run before the restore block below, because numEdit, commentEdit, the
		// radios and the slots are looked up there; loadHeadUrl must precede loadAvatar, which
		// reads avatarUrl.
		initViews();
		loadHeadUrl();
		loadAvatar();
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (savedInstanceState != null) {
			SSFLog.i(logTag, "savedInstanceState2");
		    addPicList = (List<String>) savedInstanceState.getSerializable("addPicList");
		    captureList = (List<String>) savedInstanceState.getSerializable("captureList");
		    outputFileUri= savedInstanceState.getParcelable("outputFileUri");
		    String editNum = savedInstanceState.getString("num");
		    if (editNum!=null && !"".equals(editNum)) {
		    	numEdit.setText(editNum);
			}
		    String editContent = savedInstanceState.getString("content");
		    if (editContent!=null && !"".equals(editContent)) {
		    	commentEdit.setText(editContent);
			}
		    // "rbLeft" is written only when the left button was checked, so a missing key reads
		    // false and the right button is checked here.
		    boolean rbLeft = savedInstanceState.getBoolean("rbLeft");
	    	if (rbLeft) {
	    		leftRadio.setChecked(true);
			}else {
				rightRadio.setChecked(true);
			}
		    // Always switches to the photo page and enables swiping, even when the restored list
		    // is empty, then loads any restored pictures into their slots.
		    refreshPreviews();
		}
	}
	private void loadAvatar() {
		if (avatarUrl != null) {//显示在左上角
			imageloader.displayImage(avatarUrl, avatarView, optionsAvatar);
		}
	}
	private void loadHeadUrl() {
		avatarUrl = AppPrefs.getString(getApplicationContext(), "head_url", "");			
	}
	@SuppressLint("InlinedApi")
	public void initViews() {
		picPopupWindow = new PicPopupWindow(this);
		progressView = findViewById(R.id.progressBar1);//加载进度
		// The spinner starts hidden and is shown again only while a submit or a preview load is
		// running.
		showProgress(false);//是否在加载提示	
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setImageResource(R.mipmap.icon_close_x);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});	
		TextView tvTitle = (TextView) findViewById(R.id.includeTvTitle);//标题
		tvTitle.setText("写笔记");
		findViewById(R.id.tvUpdate).setVisibility(View.GONE);//保存，分享按钮
		View saveButton = findViewById(R.id.ivUpdate);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same number field means a page or a chapter depending on which radio is
				// checked; with neither checked, no number is sent.
				String mStr = numEdit.getText().toString();
				if (leftRadio.isChecked()) {				//以页数发表
					submitNote(mStr,null);
				}else if (rightRadio.isChecked()) {		//以章节发表
					submitNote(null,mStr);
				}else {
					submitNote(null,null);
				}
			}
		});	
		avatarView = (ImageView) findViewById(R.id.ivAvatar);
		leftRadio = (RadioButton) findViewById(R.id.rbLeft);
		leftRadio.setOnCheckedChangeListener(AddNoteActivity.this);
		rightRadio = (RadioButton) findViewById(R.id.rbRight);
		rightRadio.setOnCheckedChangeListener(AddNoteActivity.this);
		noticeText = (TextView) findViewById(R.id.tvNotice);
		
		cameraButton = (ImageButton) findViewById(R.id.ivCamera);
		cameraButton.setOnClickListener(this);
		// Stays hidden until refreshPreviews sees at least one picture, and is hidden again by
		// clearPictures.
		deletePicView = (TextView) findViewById(R.id.tvDeletePic);//点击删除所选图片
		deletePicView.setVisibility(View.INVISIBLE);
		deletePicView.setOnClickListener(this);
		// Must run before refreshPreviews or clearPictures can be called, since both touch the
		// pager and the four slots created there.
		setupViewPager();
		commentEdit = (EditText) findViewById(R.id.etComment);
		commentEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentEdit.setEnabled(true);
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String contentString = s.toString();
				// At 1000 characters or more this only hides the keyboard and warns; the text
				// itself is not cut, and a text of nothing but spaces never triggers it.
				if (contentString!=null && contentString.trim().length() >0 && contentString.length()>=1000) {
					KeyboardUtils.hideKeyboard(AddNoteActivity.this, commentEdit);
					SSFToast.showToast(AddNoteActivity.this, "评论内容不能大于1000字符");
				}
			}
		});		
		numEdit = (EditText) findViewById(R.id.etNum);
		findViewById(R.id.capture).setOnClickListener(this);
	}
	private void showProgress(boolean show) {
		if (show) {
			progressView.setVisibility(View.VISIBLE);
		}
		else {
			progressView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 提交笔记积分接口 
	 */
	protected void submitNote(String pagesStr,String semtionsStr) {
		KeyboardUtils.hideKeyboard(this, numEdit);
		final UpdatePopupWindow updatePopup = new UpdatePopupWindow(this);
		final String content = commentEdit.getText().toString();
		// Empty or blank content stops here, before the spinner is shown or any request is built.
		if (content == null
				|| "".equals(content.toString().trim())) {
			updatePopup.updateFailed("请输入评论内容");
			return;
		}
		// The user id is read from the "NAME" preference; it is sent as given, with no check for
		// null.
		String uid = AppPrefs.getString(this, "NAME", null);
		String bid = book.getBid();
		showProgress(true);
		RequestParams params = new RequestParams();
		params.put("bid", bid);
		params.put("uid", uid);
		params.put("content", content);
		if (!TextUtils.isEmpty(pagesStr)) {
			params.put("pages", pagesStr);
			clipboardManager.setText("第"+pagesStr+"页:"+content);
		}
        // Since this else is tied only to the chapter check, the clipboard ends with the
        // chapter-prefixed text when a chapter is given and with the bare content otherwise,
        // including after the page branch above has set it.
        if (!TextUtils.isEmpty(semtionsStr)) {
        	params.put("sections", semtionsStr);
        	clipboardManager.setText("第"+semtionsStr+"章:"+content);
        }else {
        	clipboardManager.setText(content);
        }
        
		// Pictures are added in list order, so index i becomes field imageParamNames[i]; a file
		// that no longer exists is skipped and its field name goes unused.
		for (int i = 0; i < addPicList.size(); i++) {
			addPicParam(params, addPicList.get(i), i);
		}
		HttpUtils.post(this, "/api2/book/addbookreview?fmt=json", params,//发表笔记模块
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress(true);//显示提交等待
						super.onStart();
					}

					@Override
					public void onFinish() {
						showProgress(false);
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						SSFLog.i(logTag, responseString);
						BaseModel<NoteModel> result = JsonUtils
								.fromJson(
										responseString,
										new TypeToken<BaseModel<NoteModel>>(){}
										);
						// An unparseable response gives null and shows nothing beyond hiding the
						// spinner in onFinish.
						if (result != null) {
							// "10000" means the request was accepted; the note is published only
							// when the result's status is also "1", and any other status shows the
							// server's message.
							if ("10000".equals(result.getCode())) {
								// Pictures are cleared only once the note is published, so a rejected
								// note keeps its selected pictures and temporary captures.
								NoteModel info = result.getResult();
								
								if (info != null) {
									if ("1".equals(info.getStatus())) {//发表成功
										clearPictures();
										updatePopup.updateSuccessAutoDismiss(info.getMsg());
										// The next steps run only after the success popup
										// dismisses itself.
										updatePopup.setOnDismissListener(new OnDismissListener() {											
											@Override
											public void onDismiss() {
												// 分享跳转
												setResult(2);
												// Closing this screen first also calls
												// clearPictures, which does nothing here because the
												// lists were emptied above; the share screen then
												// opens on top.
												onBackPressed();
												Intent intent = new Intent();
												intent.setClass(AddNoteActivity.this, ShareBooksActivity.class);
												intent.putExtra("from", "note");
												// The book's description is replaced with the note
												// text so the share screen can show what was
												// written.
												book.setDesc(content);
												intent.putExtra("book", book);
												startActivity(intent);
											}
										});										
									}else {
										updatePopup.updateFailed(info.getMsg());
									}
								}
							}  else if (result.getError() != null) {
								updatePopup.updateFailed(result.getError());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						SSFLog.i(logTag, responseString);
						// Network or HTTP failures get one fixed message; onFinish still hides the
						// spinner.
						updatePopup.updateFailed("发表失败，请稍后重试");
					}

				});
	}
	

	/**
	 * 把图片加入上传参数，超过1.5M的图片先压缩
	 */
	private void addPicParam(RequestParams params, String imagesUrl, int i) {
		// Adds nothing when the file is missing, so a picture that was deleted after being chosen
		// is dropped without a message.
		File bitFile = new File(imagesUrl);
		if (bitFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(bitFile);
				// available() on a newly opened file stream is used as the file size; for example
				// a 2 MB file gives 2.0, above 1.5, and is re-encoded, while a 1 MB file is
				// uploaded as it is.
				if ((fis.available() / 1024.0f / 1024.0f) > 1.5) {// 字节1m,压缩倍率
					BitmapFactory.Options options = new BitmapFactory.Options();
		            // A bounds-only decode fills outWidth and outHeight without allocating pixels,
		            // which the size calculation needs.
		            options.inJustDecodeBounds = true;
		            BitmapFactory.decodeFile(bitFile.getPath(), options);
		            // Aims for a shortest side near 600 pixels and at most 1,048,576 pixels in
		            // total.
		            options.inSampleSize = computeInSampleSize(options, 600,1024 * 1024);
		            SSFLog.i(logTag, "inSampleSize:"+options.inSampleSize);
		            options.inJustDecodeBounds = false;
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
					Bitmap bitmap = BitmapFactory.decodeFile(bitFile.getPath(),options);
					// A failed decode shows a toast and returns, so that picture is left out of
					// the request while the note is still posted.
					if (bitmap == null) {
						SSFToast.showToast(this, "文件图片太大");
						SSFLog.i(logTag, "bitmap is null");
						return;
					}
					// Quality 100 means the size saving comes only from the sampled decode, not
					// from JPEG compression.
					bitmap.compress (Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] datas = baos.toByteArray();
				    ByteArrayInputStream bais = new ByteArrayInputStream(datas);
					params.put(imageParamNames[i], bais, "img.jpg",
							"image/pjpeg");
				} else {
					params.put(imageParamNames[i], bitFile, "image/pjpeg",
							"img1.jpg");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
		    	if (fis != null) {
			    	try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		    }
		}

	}
	/**
	 * 计算解码缩放倍率：不超过8时取2的幂，否则取8的倍数
	 */
	private int computeInSampleSize(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	    // Worked example: a 4000×3000 photo gives a base of 5 (see below), which is at most 8, so
	    // 1 is doubled to 2, 4, 8 and the image decodes at 500×375; a base of 10 would give
	    // (10+7)/8*8 = 16.
	    int initialSize = computeSampleSizeBase(options, minSideLength, maxNumOfPixels);
	    int roundedSize;
	    if (initialSize <= 8) {
	        roundedSize = 1;
	        while (roundedSize < initialSize) {
	            roundedSize <<= 1;
	        }
	    } else {
	        roundedSize = (initialSize + 7) / 8 * 8;
	    }

	    return roundedSize;
	}
	/**
	 * 根据最小边长和最大像素数计算初始缩放倍率
	 */
	private int computeSampleSizeBase(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	    // Width and height are held as doubles so the product and the divisions below are done in
	    // floating point.
	    double w = options.outWidth;
	    double h = options.outHeight;

	    // A limit of -1 turns off that bound; otherwise lowerBound is the smallest factor that
	    // fits the pixel cap, e.g. 4000×3000 with 1,048,576 gives ceil(sqrt(11.44)) = 4.
	    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
	            .ceil(Math.sqrt(w * h / maxNumOfPixels));
	    // The largest factor that still leaves both sides at least minSideLength, e.g.
	    // min(floor(4000/600), floor(3000/600)) = 5.
	    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
	            Math.floor(w / minSideLength), Math.floor(h / minSideLength));

	    // For 1200×1000 the lower bound is 2 but the upper is min(2, 1) = 1, so 2 is returned and
	    // the pixel cap wins over the side length.
	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }

	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        return 1;
	    } else if (minSideLength == -1) {
	        return lowerBound;
	    } else {
	        // With both limits given and overlapping, the coarser side-length factor is used, such
	        // as 5 rather than 4 in the example above.
	        return upperBound;
	    }
	}

	/**
	 * 初始化添加评论的图片计数
	 */
	private void setupViewPager() {
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		// Page 0 shows the book and page 1 the picture slots; swiping stays off until a picture is
		// added and is turned off again by clearPictures.
		viewPager.setCanScroll(false);//添加笔记页默认不可以左右滑动
		List<View> viewsList = new ArrayList<View>();
		View bookDetailView = getLayoutInflater().inflate(R.layout.add_note_book_detail, viewPager, false);
		ImageView ivCover = (ImageView) bookDetailView.findViewById(R.id.ivBookCover);
		imageloader.displayImage(book.getImg(), ivCover, displayOptions);
		TextView tvTitle = (TextView) bookDetailView.findViewById(R.id.tvBookTitle);
		tvTitle.setText(book.getName());
		TextView tvDesc = (TextView) bookDetailView.findViewById(R.id.tvBookDesc);
		tvDesc.setText(book.getDesc());
		viewsList.add(bookDetailView);
		View photoView = getLayoutInflater().inflate(R.layout.add_note_book_photos, viewPager, false);
		viewsList.add(photoView);
		cameraShow1 = (ImageView) photoView.findViewById(R.id.ivCameraShow1);
		// Each slot stays invisible until its image has loaded; refreshPreviews treats a visible
		// slot as already filled and skips it.
		cameraShow1.setVisibility(View.INVISIBLE);
		cameraShow1.setOnClickListener(this);
		cameraShow2 = (ImageView) photoView.findViewById(R.id.ivCameraShow2);
		cameraShow2.setVisibility(View.INVISIBLE);
		cameraShow2.setOnClickListener(this);
		cameraShow3 = (ImageView) photoView.findViewById(R.id.ivCameraShow3);
		cameraShow3.setVisibility(View.INVISIBLE);
		cameraShow3.setOnClickListener(this);
		cameraShow4 = (ImageView) photoView.findViewById(R.id.ivCameraShow4);
		cameraShow4.setVisibility(View.INVISIBLE);
		cameraShow4.setOnClickListener(this);
		AddNotePagerAdapter adapter = new AddNotePagerAdapter(viewsList, this);
		viewPager.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {//点击进入页面的关闭按钮
		// Deletes the temporary captured files before leaving, so closing without posting leaves
		// none on disk.
		clearPictures();
		super.onBackPressed();
		overridePendingTransition(0, R.anim.activity_out_from_top); 
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		// The notice text changes only on the left button's events: checked shows the page label,
		// unchecked shows the chapter label.
		case R.id.rbLeft:
			if (isChecked) {
				noticeText.setText("页");
				leftRadio.setTextColor(Color.WHITE);
			}else {
				noticeText.setText("章");
				leftRadio.setTextColor(0xFF929292);
			}
			break;
		case R.id.rbRight:
			if (isChecked) {
				rightRadio.setTextColor(Color.WHITE);
			}else {
				rightRadio.setTextColor(0xFF929292);
			}
				
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Built before the switch so any slot tap can pass every chosen picture to the image pager
		// as "file:/" strings, in the same order as the slots.
		String[] addImagesArray = new String[addPicList.size()];
		for (int i = 0; i < addPicList.size(); i++) {
			addImagesArray[i] = "file:/"+addPicList.get(i);
		}
		switch (v.getId()) {
		case R.id.ivCamera:
			showPicPopup();
			break;
		case R.id.tvDeletePic:
			clearPictures();
			break;
		case R.id.capture:
			Intent intent = new Intent(this, CameraActivity.class);
			// Request code 10040 is handled by handleTextResult, which puts the returned text into
			// the comment box.
			startActivityForResult(intent, 10040);
			break;
		case R.id.ivCameraShow1:
			// A slot opens the pager only when the list holds a picture for that position.
			if (addPicList.size() >= 1) {
				openImagePager(addImagesArray, 0);
			}
			break;
		case R.id.ivCameraShow2:
			if (addPicList.size() >= 2) {
				openImagePager(addImagesArray, 1);
			}
			break;
		case R.id.ivCameraShow3:
			if (addPicList.size() >= 3) {
				openImagePager(addImagesArray, 2);
			}
			break;
		case R.id.ivCameraShow4:
			if (addPicList.size() >= 4) {
				openImagePager(addImagesArray, 3);
			}
			break;

		default:
			break;
		}

	}
	/**
	 * 清除所有图片
	 */
	private void clearPictures(){
		// Nothing happens when no picture is selected, including deleting files; when there are
		// pictures, only the files in captureList are deleted, and both lists are then emptied.
		if (addPicList.size() >= 1) {
			for (String imageString : captureList) {
				File file = new File(imageString);
				if (file.exists()) {
					if (file.delete()) {
						System.out.println("删除成功");
					}
				}
			}
			captureList.clear();
			addPicList.clear();
			cameraButton.setClickable(true);
			cameraButton.setBackgroundResource(R.mipmap.icon_camera_green);
			// Returns to the book page and resets the camera button, delete link and all four
			// slots to their starting state.
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			viewPager.setCanScroll(false);
			deletePicView.setVisibility(View.INVISIBLE);
			cameraShow1.setVisibility(View.INVISIBLE);
			cameraShow2.setVisibility(View.INVISIBLE);
			cameraShow3.setVisibility(View.INVISIBLE);
			cameraShow4.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 开启选取图片弹框
	 */
	public void showPicPopup() {
		// Both buttons' listeners are assigned again on every call, then the popup is shown or
		// hidden next to the camera button.
		if (picPopupWindow == null) {
			picPopupWindow = new PicPopupWindow(this);
		}
		picPopupWindow.setLeftButtonListener(new OnClickListener() {//点击：拍照
			@Override
			public void onClick(View v) {
				capturePhoto();	//拍照
			}
		});
		picPopupWindow.setRightButtonListener(new OnClickListener() {//点击：从相册选择
			@Override
			public void onClick(View v) {
				pickFromGallery();//从相册选择	
			}
		});
		picPopupWindow.togglePopupWindow(cameraButton);
	}
	/**
	 * 从相册选择
	 */
	protected void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		String cacheDir = StorageUtils.getCacheDirectory(this)
				.getAbsolutePath()
				+ "/uil-images";// 图片缓存路径
		// The timestamped cache file set here is not used by the gallery result, which reads the
		// URI returned in data instead.
		File file = new File(cacheDir, System.currentTimeMillis() + "comment.jpg");
		outputFileUri = Uri.fromFile(file);
		startActivityForResult(intent, 1);// 相册 1.
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		SSFLog.i(logTag, "savedInstanceState");
		outState.putSerializable("book", book);
		// Both lists are ArrayLists, so the casts hold; onCreate reads them back under the same
		// keys.
		outState.putSerializable("addPicList", (Serializable) addPicList);
		outState.putSerializable("captureList", (Serializable) captureList);
		outState.putParcelable("outputFileUri", outputFileUri);
		String editText = numEdit.getText().toString();
		// Empty values are not stored, and onCreate skips missing keys, so the fields keep their
		// default empty text.
		if (editText!=null && !"".equals(editText.trim())) {
			outState.putString("num", editText);
		}
		String editNum = commentEdit.getText().toString();
		if (editNum!=null && !"".equals(editNum)) {
			outState.putString("content", editNum);
		}
		if (leftRadio.isChecked()) {
			outState.putBoolean("rbLeft", true);
		}
	}
	/**
	 * 相机调用拍照
	 */
	protected void capturePhoto() {
		// Requires mounted external storage; otherwise only a toast is shown and no camera is
		// started.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    File photo = new File(Environment.getExternalStorageDirectory(), "shaishufang");
		    if(!photo.exists()){
		    	// When the picture folder cannot be created, the whole screen is closed after the
		    	// toast.
		    	if (!photo.mkdir()) {
		    		Toast.makeText(this, "SD卡存储异常，请检查SD卡后重试", Toast.LENGTH_SHORT).show();
		    		finish();
				}else {
					// The millisecond timestamp in the name keeps each capture distinct inside the
					// shared folder.
					File file = new File(photo,System.currentTimeMillis() + "comment.jpg");
					// A FileProvider content URI, with read permission granted, lets the camera
					// app write into this app's folder; handleCameraResult later rebuilds the real
					// path from its last segment.
					outputFileUri = FileProvider.getUriForFile(this, getString(R.string.provider_authority), file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            intent.putExtra("outputFormat", CompressFormat.JPEG.toString()); 
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		            intent.putExtra("return-data", false);  
					startActivityForResult(intent, 2);//拍照 2.
				}
			}else {
				File file = new File(photo,System.currentTimeMillis() + "comment.jpg");
				outputFileUri = FileProvider.getUriForFile(this, getString(R.string.provider_authority), file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.putExtra("outputFormat", CompressFormat.JPEG.toString()); 
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	            intent.putExtra("return-data", false);  
				startActivityForResult(intent, 2);//拍照 2.
			}
		}else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 相机拍照或相册选择回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than RESULT_OK, including an empty cancelled pick, shows the cancel
		// toast.
		if (resultCode == RESULT_OK) {
			// The chooser popup is dismissed only after a successful result; a cancelled one
			// leaves it as it was.
			if (picPopupWindow.isShowing()) {
				picPopupWindow.dismiss();
			}
			System.out.println(requestCode);
			// Request codes: 1 gallery, 2 camera, 3 crop result, 10040 text from CameraActivity.
			switch (requestCode) {
			case 1://从相册选择
				handlePickResult(data);
				break;
			case 2://拍照获取
				handleCameraResult();//拍照
				break;
			case 3://拍照跳转回调图片裁剪页面
				String imagesUrl = PicUtil.getImageAbsolutePath(this,outputFileUri);
				// The path is recorded for deletion before the duplicate check, so even a refused
				// duplicate is removed by clearPictures.
				captureList.add(imagesUrl); // 放入临时文件夹
				if (addPicList.contains(imagesUrl)) {
					Toast.makeText(getApplicationContext(), "已选择",
							Toast.LENGTH_SHORT).show();
					return;
				}
				addPicList.add(imagesUrl); // 放入添加到评论的压缩文件夹
				refreshPreviews();
				break;
			case 10040:
				handleTextResult(data);
				break;
			}
			// The base class is called only on RESULT_OK; cancelled results stop at the toast
			// below.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Toast.makeText(this, "取消操作", Toast.LENGTH_LONG).show();
		}
	}
	private void handleTextResult(Intent data) {
		// A null intent or empty "text" extra leaves the comment box unchanged.
		if (data != null) {
			String resultText = data.getStringExtra("text");
			if (!TextUtils.isEmpty(resultText)) {
				commentEdit.setText(resultText);
			}
		}
	}
	/**
	 * 从相册中选择
	 * @param data
	 */
	private void handlePickResult(Intent data) {
		if (data != null) {
			Uri u = data.getData();
			if (u != null) {
				// The URI is turned into a filesystem path so the duplicate check and upload work
				// on plain paths.
				String imagesUrl = PicUtil.getImageAbsolutePath(this, u);
				if (addPicList.contains(imagesUrl)) {
					Toast.makeText(getApplicationContext(), "已选择",
							Toast.LENGTH_SHORT).show();
				} else {
					addPicList.add(imagesUrl);
					refreshPreviews();
				}
			}
		}
	}
	/**
	 * 拍照回调
	 */
	private void handleCameraResult() {
		if (outputFileUri != null) {
			File photo = new File(Environment.getExternalStorageDirectory(), "shaishufang");
			// outputFileUri holds the content URI from capturePhoto; its last segment is the file
			// name, which is re-joined with the same "shaishufang" folder and replaces it as a
			// file URI.
			outputFileUri = Uri.fromFile(new File(photo,outputFileUri.getLastPathSegment()));
			File cameraFile = new File(outputFileUri.getPath());
			// The file exists only if the camera really wrote it, so an empty result adds nothing.
			if (cameraFile != null && cameraFile.exists()) {
				if (addPicList.contains(outputFileUri.getPath())) {
					Toast.makeText(getApplicationContext(), "已选择",
							Toast.LENGTH_SHORT).show();
				}else {
					// Camera shots go into both lists, so they are uploaded and also deleted when
					// pictures are cleared.
					captureList.add(outputFileUri.getPath());
					addPicList.add(outputFileUri.getPath());
					refreshPreviews();
				}
			}
		}
	}

	/**
	 * 浏览图片
	 * @param urls
	 * @param pos
	 */
	private void openImagePager(String[] urls, int pos) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("images", urls);
		intent.putExtra("image_index", pos);
		// Disk caching is turned off for the pager, matching the previews, since these are local
		// files.
		intent.putExtra("diskCache", false);
		startActivity(intent);
	}
	/**
	 * 选择图片后，刷新图片
	 */
	private void refreshPreviews() {
		// Any new picture switches to the photo page and enables swiping so the user can go back
		// to the book page.
		if (viewPager.getCurrentItem() != 1) {
			viewPager.setCurrentItem(1);
		}
		viewPager.setCanScroll(true);
		if (addPicList.size() > 0
				&& deletePicView.getVisibility() != View.VISIBLE) {
			deletePicView.setVisibility(View.VISIBLE);
		}
		// At four pictures the camera button stops responding and shows its disabled icon,
		// matching the four slots and field names.
		if (addPicList.size() >= 4) {
			cameraButton.setClickable(false);
			cameraButton.setBackgroundResource(R.mipmap.icon_camera_green_unclicked);
		}
		// Only slots still invisible are loaded, so earlier pictures are not decoded again;
		// picture i always goes to slot i+1.
		for (int i = 0; i < addPicList.size(); i++) {
			if (i == 0 && cameraShow1.getVisibility() != View.VISIBLE) {
				showPreview(addPicList.get(i), cameraShow1);
			}
			if (i == 1 && cameraShow2.getVisibility() != View.VISIBLE) {
				showPreview(addPicList.get(i), cameraShow2);
			}
			if (i == 2 && cameraShow3.getVisibility() != View.VISIBLE) {
				showPreview(addPicList.get(i), cameraShow3);
			}								
			if (i == 3 && cameraShow4.getVisibility() != View.VISIBLE) {
				showPreview(addPicList.get(i), cameraShow4);
			}	
		}
	}
	/**
	 * 显示图片
	 * @param imagesUrl
	 * @param target
	 */
	public void showPreview(String imagesUrl,final ImageView target) {
		SSFLog.i(logTag,imagesUrl);
		showProgress(true);
		// The slot becomes visible only once loading completes, which also hides the spinner shown
		// just above.
		imageloader.displayImage("file:/"+imagesUrl, target,displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {				
				showProgress(false);
				target.setVisibility(View.VISIBLE);
				target.setImageBitmap(loadedImage);
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
	}
	/**
	 * 分享PopupWindow点击屏幕空白处关闭
	 * @param v
	 */
	public void showPopupWindow(View v){
		// A new share popup is created on each call and shown or hidden next to the given view.
		SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
		sharePopupWindow.setQQShare("QQ");
		sharePopupWindow.togglePopupWindow(v);
	}
}
