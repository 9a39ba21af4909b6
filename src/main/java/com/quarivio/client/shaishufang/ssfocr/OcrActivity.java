/*
 * Runs a camera-to-text screen. It keeps a portrait camera preview with a repeating autofocus
 * loop, puts either a captured photo or the newest gallery image into a crop view, and posts the
 * cropped region to one of two remote OCR endpoints. At start it fetches a version record from the
 * app server; that record's version field picks the endpoint and its request key supplies the
 * credential. A capture goes through takePicture, pictureCallback and showCapturedPicture into the
 * crop view, and the crop button then runs cropAndRecognize, which compresses the bitmap to about
 * 300 KB and posts it. Recognized lines are joined with full-width punctuation and either returned
 * to the caller or passed to OcrResultActivity. The camera is opened in onResume and released in
 * onPause, onDestroy and before the result screen opens, so camera uses check for null first.
 */
package com.quarivio.client.shaishufang.ssfocr;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.BookReviewActivity5;
import com.quarivio.client.shaishufang.PhotoGalleryActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.OcrModel;
import com.quarivio.client.shaishufang.model.OcrModel.RetData;
import com.quarivio.client.shaishufang.model.OcrModel2;
import com.quarivio.client.shaishufang.model.OcrModel2.Words_result;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.model.OcrVersionModel;
import com.quarivio.client.shaishufang.simplecropview.CropImageView;
import com.quarivio.client.shaishufang.simplecropview.CropImageView.CropMode;
import com.quarivio.client.shaishufang.util.HttpUtils2;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFResponseHandler2;
import com.quarivio.client.shaishufang.view.SSFCameraPreview;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class OcrActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	private static final String TAG = OcrActivity.class.getSimpleName();
	private SSFCameraPreview cameraPreview;
	/**
	 * Opened in onResume. Released and set to null in releaseCamera (called from onPause and
	 * onDestroy) and after a failed preview start.
	 */
	private Camera camera;

	public Camera getCamera() {
		return camera;
	}
	/**
	 * True between ACTION_DOWN and ACTION_UP on the preview; while it is set, the delayed refocus
	 * runnable skips its autoFocus call.
	 */
	private boolean touching = false;
	/**
	 * Closes the focus loop. After a successful focus it schedules autoFocusRunnable 2 seconds
	 * later, and that runnable calls autoFocus again with this same callback, so focusing repeats
	 * while the preview runs. A failed focus ends the loop until something calls autoFocus again.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success && handler != null) {
				SSFLog.i(TAG, "onAutoFocus");
				handler.postDelayed(autoFocusRunnable, 2000);
			}
		}
	};
	/**
	 * Does nothing while the user is touching, once a picture has been taken, or after the camera
	 * is released. Exceptions from autoFocus are caught and printed so the delayed call cannot
	 * crash the screen.
	 */
	private Runnable autoFocusRunnable = new Runnable() {

		@Override
		public void run() {
			if (!touching && !capturing && camera != null) {
				try {
					camera.autoFocus(autoFocusCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};
	/**
	 * Static handler with an empty handleMessage, used here only to post the delayed focus
	 * runnable.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};
	/**
	 * Set when a picture arrives in pictureCallback; the focus runnable checks it so refocusing
	 * stops while a captured image is shown.
	 */
	private boolean capturing = false;
	/**
	 * Set in onDestroy; both OCR result handlers check it and drop responses that arrive after the
	 * activity is gone.
	 */
	private boolean destroyed = false;
	private View continueView;
	/**
	 * Mirrors the torch state last written to the camera. toggleFlash flips it, and setCaptureMode
	 * forces it true before toggling so the torch gets switched off.
	 */
	private boolean flashOn = false;
	private ImageView takePhotoStartButton;
	private ImageView takePhotoButton;
	private ImageView undoButton;
	private ImageView getPicButton;
	private View picLayout;

	private ImageView lightButton;
	private TextView noticeText;
	/**
	 * True from a recognition request's onStart until its onFinish; both recognize methods refuse
	 * a new request while it is set.
	 */
	private boolean recognizing = false;
	private BookModel book;
	/**
	 * Upload size target in kilobytes for the JPEG sent to either OCR endpoint, used by the
	 * compression loops in recognizeGeneral and recognizeWithIdl.
	 */
	private static int maxSizeKb = 300;
	private CropImageView cropView;
	/**
	 * Caller's simple class name from the "from" extra. When it equals BookReviewActivity5's name,
	 * recognized text is returned with setResult instead of opening OcrResultActivity.
	 */
	private String fromActivity;
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {// 快门按下时调用
		}
	};
	/**
	 * Options for images shown in the crop view: no memory or disk cache, scaled down only when
	 * too large to display (NONE_SAFE), 16-bit RGB_565 pixels, and EXIF orientation applied.
	 */
	protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.book_default_corver).showImageForEmptyUri(R.mipmap.book_default_corver).showImageOnFail(R.mipmap.book_default_corver).cacheInMemory(false)
			.cacheOnDisk(false).imageScaleType(ImageScaleType.NONE_SAFE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

	/**
	 * Receives the JPEG from takePicture. A null image or camera clears photoProcessing so the
	 * shutter can be pressed again. Otherwise it turns the torch off, clears photoProcessing,
	 * switches the controls to crop mode and hands the bytes to showCapturedPicture.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null || camera == null) {
				photoProcessing = false;
				Toast.makeText(OcrActivity.this, "系统相机异常", Toast.LENGTH_SHORT).show();
				return;
			}
			capturing = true;
			SSFLog.i(TAG, "size:" + data.length / 1024 / 1024.0F);
			Camera.Parameters params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			lightButton.setImageResource(R.mipmap.icon_light_on);
			flashOn = false;
			camera.setParameters(params);
			photoProcessing = false;
			setCaptureMode(true);
			setControlsVisible(true);
			showCapturedPicture(data);

		}
	};
	/**
	 * Guards takePicture against a second call before the first picture arrives. onResume also
	 * clears it, so a capture interrupted by a pause does not lock the shutter.
	 */
	private boolean photoProcessing = false;
	private ImageView previewImage;

	/**
	 * Reopens the camera that onPause released. If Camera.open throws, for example because another
	 * app holds the camera, a toast is shown, camera stays null and no preview is started.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		photoProcessing = false;
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.camera_limit), Toast.LENGTH_LONG).show();
			}

		}
		if (camera != null) {
			// The sensor delivers landscape frames; rotating the display by 90 degrees shows them
			// upright in this portrait layout.
			camera.setDisplayOrientation(90);
			if (camera != null) {
				cameraPreview.setVisibility(View.INVISIBLE);
				cameraPreview.setVisibility(View.VISIBLE);
				takePhotoButton.setTag(true);
				startCameraPreview();
			}
		}

	}

	/**
	 * Server-provided OCR selection, set by fetchOcrVersion and null until that request succeeds.
	 * Its version picks the endpoint in cropAndRecognize, and its request key is the token for
	 * recognizeGeneral.
	 */
	private OcrVersionModel ocrVersion;

	/**
	 * Reads the book and caller name from the intent, requests the OCR version, wires up the views
	 * and starts the gallery lookup. The camera itself is opened in onResume, which runs after
	 * onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ocr);
		book = (BookModel) getIntent().getSerializableExtra("book");
		fromActivity = getIntent().getStringExtra("from");
		try {
			// setStatusBarColor exists only from API 21, so older devices keep the default status
			// bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.black));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fetchOcrVersion();

		initViews();
		loadGalleryImages();

		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setVisibility(View.GONE);

	}

	/**
	 * Loads the OCR choice from the app server behind a progress dialog. A parse failure or a code
	 * other than the string "10000" shows a toast and leaves ocrVersion unchanged. A successful
	 * code stores the result even when it is null, and a null result then shows a toast.
	 * recognizeGeneral calls this again whenever ocrVersion is null.
	 */
	private void fetchOcrVersion() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...");
		HttpUtils2.get("/api2/system/ocrversion?fmt=json&platform=and", new SSFResponseHandler2() {

			@Override
			public void onStart() {
				progressDialog.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				BaseModel baseModel = JsonUtils.fromJson(json, new TypeToken<BaseModel<OcrVersionModel>>() {
				});
				if (baseModel == null) {
					Toast.makeText(OcrActivity.this, "data parse error", Toast.LENGTH_LONG).show();
					return;
				}
				if (!"10000".equals(baseModel.getCode())) {
					Toast.makeText(OcrActivity.this, "error" + baseModel.getError(), Toast.LENGTH_LONG).show();
					return;
				}
				ocrVersion = (OcrVersionModel) baseModel.getResult();
				if (ocrVersion == null) {
					Toast.makeText(OcrActivity.this, "data result is null", Toast.LENGTH_LONG).show();
				} else {
					// The superclass success handler runs only when a non-null result was stored.
					super.onSuccess(statusCode, headers, json);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(OcrActivity.this, "code:" + statusCode, Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	/**
	 * Finds and wires the views. The start, undo and gallery buttons and the gallery strip start
	 * hidden, so only the shutter shows until a picture is taken or picked.
	 */
	private void initViews() {
		cameraPreview = (SSFCameraPreview) findViewById(R.id.svCamera);
		cameraPreview.setFocusable(true);
		// The activity's onTouch drives tap-to-focus on the preview.
		cameraPreview.setOnTouchListener(this);
		setupSurfaceCallback();

		takePhotoStartButton = (ImageView) findViewById(R.id.take_photo_start);
		takePhotoStartButton.setOnClickListener(this);
		takePhotoStartButton.setVisibility(View.GONE);
		takePhotoButton = (ImageView) findViewById(R.id.take_photo);
		takePhotoButton.setOnClickListener(this);
		takePhotoButton.setTag(true);
		undoButton = (ImageView) findViewById(R.id.undo);
		undoButton.setVisibility(View.GONE);
		undoButton.setOnClickListener(this);
		undoButton.setTag(false);
		getPicButton = (ImageView) findViewById(R.id.get_pic);
		getPicButton.setVisibility(View.GONE);
		getPicButton.setOnClickListener(this);
		previewImage = (ImageView) findViewById(R.id.ivPreview);
		previewImage.setOnClickListener(this);
		findViewById(R.id.ivClose).setOnClickListener(this);
		lightButton = (ImageView) findViewById(R.id.ivLight);
		lightButton.setOnClickListener(this);
		picLayout = findViewById(R.id.ll_pic);
		picLayout.setVisibility(View.GONE);

		noticeText = (TextView) findViewById(R.id.tvNotice);
		cropView = (CropImageView) findViewById(R.id.civ);
		final View tvNumNotice = findViewById(R.id.tvNumNotice);
		// Any touch on the crop area clears the notice text and hides the hint. Returning false
		// lets the crop view still handle the drag itself.
		cropView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (tvNumNotice.getVisibility() == View.VISIBLE) {
					tvNumNotice.setVisibility(View.GONE);
				}
				noticeText.setText("");
				return false;
			}
		});
		cropView.setCropMode(CropMode.FREE);
		continueView = findViewById(R.id.tvContinue);
	}

	/**
	 * Ties the camera to the preview surface. surfaceCreated attaches the holder, surfaceChanged
	 * (which follows creation and any resize) configures and starts the preview, and
	 * surfaceDestroyed stops it. onResume also starts the preview, so startCameraPreview can run
	 * more than once per resume.
	 */
	private void setupSurfaceCallback() {
		Callback surfaceCallback = new Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				SSFLog.i(TAG, "surfaceDestroyed");
				if (camera != null) {
					camera.stopPreview();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				SSFLog.i(TAG, "surfaceCreated");
				if (camera != null) {
					try {
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@SuppressLint("InlinedApi")
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				SSFLog.i(TAG, "surfaceChanged");
				SSFLog.i(TAG, "width and height :" + width + "--" + height);
				OcrActivity.this.startCameraPreview();
			}
		};
		SurfaceHolder sh = cameraPreview.getHolder();
		// Keeps the display awake while the preview surface is shown.
		sh.setKeepScreenOn(true);
		sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sh.addCallback(surfaceCallback);
	}

	/**
	 * Picks preview and picture sizes near 4:3 through chooseSizeByRatio, sets auto focus and zero
	 * zoom, then starts the preview and the first autoFocus, which begins the focus loop. It is
	 * called from onResume, surfaceChanged and resetCapture. If starting the preview or that
	 * autoFocus throws, the camera is released and set to null, so later camera actions treat it
	 * as unavailable.
	 */
	private void startCameraPreview() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			SSFLog.i(TAG, "预览支持尺寸------------------------------------------------------");
			List<Size> sizes = params.getSupportedPreviewSizes();
			Size selectedPreview = chooseSizeByRatio(sizes);
			SSFLog.i(TAG, "最大的预览宽度:" + selectedPreview.width);
			params.setPreviewSize(selectedPreview.width, selectedPreview.height);// 预览的尺寸
			List<Size> pictureSizes = params.getSupportedPictureSizes();
			Size selectedPicture = chooseSizeByRatio(pictureSizes);
			SSFLog.i(TAG, "与最大预览宽度匹配的图片宽度:" + selectedPicture.width);
			params.setPictureSize(selectedPicture.width, selectedPicture.height);// 拍照的尺寸
			// 自动对焦
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				params.setAutoWhiteBalanceLock(false);
			}
			// Reads back the sizes actually stored in the parameters, for logging.
			Size previewSize = params.getPreviewSize();
			Size pictureSize = params.getPictureSize();
			SSFLog.i(TAG, "1--previewSize:" + previewSize.width + "x" + previewSize.height);
			SSFLog.i(TAG, "2--pictureSize:" + pictureSize.width + "x" + pictureSize.height);

			params.setZoom(0);// no zoom
			camera.setParameters(params);

			try {
				camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {

					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						SSFLog.i(TAG, "length:" + data.length);
					}
				});
				camera.startPreview();
				camera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}

		}
	}

	/**
	 * Picks the largest size whose width/height ratio is within 0.15 of 320/240 (about 1.333), and
	 * falls back to the largest size overall when none qualifies. For example, 3:2 (1.5) misses by
	 * about 0.167 and 16:9 (1.778) misses too. 1600x1200 and 640x480 both match, and 1600x1200
	 * wins by area.
	 */
	private Size chooseSizeByRatio(List<Size> sizes) {
		// 3:4的屏幕上，需找尺寸的宽高比 3/4均可
		double screenRatio = (double) 320 / 240;// 屏幕的宽高比
		SSFLog.i(TAG, "屏幕高宽比:" + screenRatio);
		List<Size> goodSizes = new ArrayList<Size>();
		for (Size size : sizes) {
			double tempRatio = (double) size.width / size.height;
			double abs = Math.abs(tempRatio - screenRatio);
			SSFLog.i(TAG, "tempRatio:" + tempRatio);
			if (abs <= 0.15) {
				SSFLog.i(TAG, "abs:" + abs);
				goodSizes.add(size);
			}
		}
		// The first listed size is the starting candidate for the fallback scan.
		Size maxSize = sizes.get(0);
		int max = maxSize.height * maxSize.width;
		// Area is width times height. Only a strictly greater area replaces the current pick, so
		// ties keep the earlier size.
		if (goodSizes.size() > 0) {
			maxSize = goodSizes.get(0);
			max = goodSizes.get(0).height * maxSize.width;
			for (Size size : goodSizes) {
				int temp = size.width * size.height;
				SSFLog.i(TAG, "width:" + size.width);
				SSFLog.i(TAG, "height:" + size.height);
				if (temp > max) {
					maxSize = size;
					max = temp;
				}
			}
		} else {

			for (Size size : sizes) {
				int temp = size.width * size.height;
				SSFLog.i(TAG, "width:" + size.width);
				SSFLog.i(TAG, "height:" + size.height);
				if (temp > max) {
					maxSize = size;
					max = temp;
				}
			}
		}

		return maxSize;
	}

	/**
	 * Releases and forgets the camera; a second call does nothing because of the null check.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * The flag is set before releasing, so network callbacks arriving later see it and return
	 * early.
	 */
	protected void onDestroy() {
		destroyed = true;
		releaseCamera();
		super.onDestroy();
	}

	/**
	 * Switches the controls between crop mode (true: shows the crop-and-recognize button and
	 * number hint, hides the shutter) and shooting mode (false: the reverse). Crop mode forces
	 * flashOn true and calls toggleFlash, which then writes FLASH_MODE_OFF. Without a camera,
	 * toggleFlash does nothing and flashOn stays true.
	 */
	private void setCaptureMode(boolean capture) {
		if (capture) {
			takePhotoStartButton.setVisibility(View.VISIBLE);
			flashOn = true;
			toggleFlash();
			takePhotoButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.tvNumNotice).setVisibility(View.VISIBLE);
		} else {
			takePhotoStartButton.setVisibility(View.GONE);
			findViewById(R.id.tvNumNotice).setVisibility(View.GONE);
			takePhotoButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes taps. ivPreview opens the gallery thumbnail's image, whose path updateGalleryPreview
	 * stored under the R.id.string tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.get_pic:
			Intent intent = new Intent(this, PhotoGalleryActivity.class);
			// Request code 10000; onActivityResult checks only the result code 10030 when reading
			// the chosen path.
			startActivityForResult(intent, 10000);
			break;
		case R.id.take_photo:
			takePicture();
			break;
		case R.id.undo:
			resetCapture();
			break;
		case R.id.ivPreview:
			Object tag = v.getTag(R.id.string);
			if (tag == null) {
				Toast.makeText(this, "未找到图片，请选择拍照识别", Toast.LENGTH_SHORT).show();
			} else if (tag instanceof String) {
				showPickedImage((String) tag);
			} else {

				Toast.makeText(this, "未找到图片，请选择拍照识别", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ivLight:
			toggleFlash();
			break;
		case R.id.take_photo_start:
			cropAndRecognize();
			break;
		}
	}

	/**
	 * Crops the current image on a worker thread, then picks the endpoint on the UI thread. No
	 * version record or "V1" goes to recognizeWithIdl, "V2" goes to recognizeGeneral, and any
	 * other version value starts no request.
	 */
	private void cropAndRecognize() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.image_processing));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap croppedBitmap = cropView.getCroppedBitmap();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (croppedBitmap == null) {
							Toast.makeText(OcrActivity.this, "裁剪图片失败", Toast.LENGTH_SHORT).show();
						} else {
							if (ocrVersion == null) {
								recognizeWithIdl(croppedBitmap);
							} else {
								if ("V1".equals(ocrVersion.getVersion())) {
									recognizeWithIdl(croppedBitmap);
								} else if ("V2".equals(ocrVersion.getVersion())) {
									recognizeGeneral(croppedBitmap);
								}
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Undo. Acts only while crop mode is showing (start button visible): it hides the crop view,
	 * shows the live preview again, restores the shooting-mode controls and restarts the preview
	 * if the camera is still open.
	 */
	private void resetCapture() {
		if (takePhotoStartButton.getVisibility() == View.VISIBLE) {
			noticeText.setText("");
			cropView.setVisibility(View.GONE);
			cameraPreview.setVisibility(View.VISIBLE);
			undoButton.setTag(false);
			setCaptureMode(false);
			setControlsVisible(false);
			if (camera != null) {
				takePhotoButton.setTag(true);
				startCameraPreview();
			}
		}

	}

	/**
	 * Flips between FLASH_MODE_TORCH and FLASH_MODE_OFF based on flashOn and swaps the button icon
	 * to match. Without a camera, neither the flag nor the icon changes. Each effective call also
	 * records an analytics event.
	 */
	private void toggleFlash() {
		if (camera != null) {
			TCAgent.onEvent(this, "A02020000");// 拍照识别 点击 -闪光灯
			Camera.Parameters params;
			if (!flashOn) {
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				lightButton.setImageResource(R.mipmap.no_flash);
				flashOn = true;
			} else {
				params = camera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				lightButton.setImageResource(R.mipmap.flash);
				flashOn = false;
			}
			camera.setParameters(params);
		}
	}

	/**
	 * Sends the bitmap to the general OCR endpoint as a Base64 form field named image, with the
	 * request key from ocrVersion as the access_token query parameter. It returns early with a
	 * toast when the version record is missing (and requests it again), a request is running, the
	 * bitmap is null or recycled, or the key is empty. Encoding runs on a worker thread; success
	 * goes to onGeneralOcrResult.
	 */
	private void recognizeGeneral(final Bitmap bitmap) {
		if (ocrVersion == null) {
			Toast.makeText(this, "正在请求数据，请重试", Toast.LENGTH_SHORT).show();
			fetchOcrVersion();
			return;
		}
		if (recognizing) {
			Toast.makeText(this, "正在识别，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			Toast.makeText(this, "图片异常，请选择重试", Toast.LENGTH_SHORT).show();
			return;
		}
		String token = ocrVersion.getReq_key();
		if (TextUtils.isEmpty(token)) {
			Toast.makeText(this, "ocr token is empty", Toast.LENGTH_SHORT).show();
			return;
		}
		final String url = "https://aip.baidubce.com/rest/2.0/ocr/v1/general?access_token=" + token;
		// 不在日志中输出 access_token
		SSFLog.d(TAG, "url:" + url.substring(0, url.indexOf('?')));
		final RequestParams params = new RequestParams();
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.image_processing));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//压缩质量
					byte[] bytes = bos.toByteArray();
					bos.close();
					long kb = bytes.length;
					SSFLog.i(TAG, "最后大小:" + kb / 1024 + "  k");
					// Above 300 KiB (307,200 bytes), the JPEG is re-encoded at quality 95, 90, 85
					// and so on. It stops once the size is at most 300,000 bytes, or at quality 5
					// after at most 19 passes even if it is still larger.
					if ((float) kb / 1024 > maxSizeKb) {
						SSFLog.i(TAG, "-------进入压缩");
						int length = bytes.length;
						SSFLog.i(TAG, "按照比例压缩后大小:" + length);
						int quality = 100;
						// The loop limit uses 1000-byte kilobytes, so any image that entered this
						// branch (over 307,200 bytes) runs at least one pass.
						while (length > maxSizeKb * 1000) {
							bos = new ByteArrayOutputStream();
							SSFLog.i(TAG, "length:" + length);
							quality = quality -5;
							SSFLog.i(TAG, "quality:" + quality);
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality <= 5 ? 5 : quality, bos);
							bytes = bos.toByteArray();
							length = bytes.length;
							bos.close();
							if (quality <= 5) {
								break;
							}
						}
						SSFLog.i(TAG, "最后大小:" + length);
						// NO_WRAP keeps the Base64 text free of line breaks inside the form value.
						String sendImageData = Base64.encodeToString(bytes, Base64.NO_WRAP);
						params.add("image", sendImageData);
					} else {
						// Images under the limit are encoded through PicUtil.Bitmap2Bytes rather
						// than the quality-100 bytes measured above.
						String sendImageData = Base64.encodeToString(PicUtil.Bitmap2Bytes(bitmap), Base64.NO_WRAP);
						params.add("image", sendImageData);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The post is started on the UI thread, so the response handler's callbacks can
				// update views directly.
				OcrActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
						AsyncHttpClient client = new AsyncHttpClient();
						client.post(ServerSetting.rewrite(url), params, new SSFResponseHandler2() {

							@Override
							public void onStart() {
								noticeText.setVisibility(View.VISIBLE);
								recognizing = true;
								noticeText.setText("正在识别...");
								super.onStart();
							}

							public void onFinish() {
								recognizing = false;
								super.onFinish();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String json) {
								onGeneralOcrResult(statusCode, json);
								TCAgent.onEvent(OcrActivity.this, "A10020100");
								super.onSuccess(statusCode, headers, json);
							}

							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								SSFLog.d(TAG, "statusCode:" + statusCode);
								TCAgent.onEvent(OcrActivity.this, "A10020200");
								error.printStackTrace();
								String msg = "";
								// Status 0 means no HTTP response was received, such as a timeout
								// or connection failure, and gets the slow-network message. 404
								// and 500 get the third-party service message, and any other
								// status also gets the slow-network message.
								if (statusCode == 0) {
									msg = "网络响应慢，请稍后再试";
								} else if (404 == statusCode || statusCode == 500) {
									msg = "第三方服务错误，请稍后再试";
								} else {
									msg = "网络响应慢，请稍后再试";
								}
								noticeText.setText(msg);
								super.onFailure(statusCode, headers, responseBody, error);
							}
						});
					}

				});

			}

		}).start();

	}

	/**
	 * Uploads the bitmap as a multipart JPEG named img.jpg to the other OCR endpoint, with fixed
	 * form fields and an apiKey header, and routes success to onIdlOcrResult. It refuses while a
	 * request is running or when the bitmap is null or recycled, and unlike recognizeGeneral it
	 * works without ocrVersion.
	 */
	private void recognizeWithIdl(final Bitmap bitmap) {
		if (recognizing) {
			Toast.makeText(this, "正在识别，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			Toast.makeText(this, "图片异常，请选择重试", Toast.LENGTH_SHORT).show();
			return;
		}
		cropView.invalidate();

		String string = "YOUR_API_KEY";

		// The record's request key replaces the built-in header value only when the record exists
		// and its version field is empty.
		if (ocrVersion != null && TextUtils.isEmpty(ocrVersion.getVersion())) {
			string = ocrVersion.getReq_key();
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("apiKey", string);
		final RequestParams params = new RequestParams();
		params.add("fromdevice", "android");
		params.add("clientip", "10.10.10.0");
		params.add("detecttype", "LocateRecognize");
		params.add("imagetype", "2");
		params.add("version", "v1");
		params.add("sizetype", "small");
		params.add("languagetype", "CHN_ENG");
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.image_processing));
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);//压缩质量
					byte[] bytes = bos.toByteArray();
					bos.close();
					long kb = bytes.length;
					SSFLog.i(TAG, "最后大小:" + kb / 1024 + "  k");
					// Same 300 KiB entry rule as recognizeGeneral, but here the loop limit is also
					// 307,200 bytes. It stops at the first quality giving 300 KiB or less, or at
					// quality 5.
					if ((float) kb / 1024 > maxSizeKb) {
						SSFLog.i(TAG, "-------进入压缩");
						int length = bytes.length;
						SSFLog.i(TAG, "按照比例压缩后大小:" + length);
						int quality = 100;
						while (length > maxSizeKb * 1024) {
							bos = new ByteArrayOutputStream();
							SSFLog.i(TAG, "length:" + length);
							quality = quality-5;
							SSFLog.i(TAG, "quality:" + quality);
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality <= 5 ? 5 : quality, bos);
							bytes = bos.toByteArray();
							length = bytes.length;
							bos.close();
							if (quality <= 5) {
								break;
							}
						}
						SSFLog.i(TAG, "最后大小:" + length);
						ByteArrayInputStream in = new ByteArrayInputStream(bytes);
						params.put("image", in, "img.jpg", "image/pjpeg");
					} else {
						// Under the limit, the quality-100 bytes are uploaded as they are.
						ByteArrayInputStream in = new ByteArrayInputStream(bytes);
						params.put("image", in, "img.jpg", "image/pjpeg");
					}

					// Reached only when encoding did not throw.
					OcrActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							client.post(ServerSetting.rewrite("https://apis.baidu.com/idl_baidu/baiduocrpay/idlocrpaid"), params,
									new SSFResponseHandler(null) {

										@Override
										public void onStart() {
											noticeText.setVisibility(View.VISIBLE);
											recognizing = true;
											noticeText.setText("正在识别...");
											super.onStart();
										}

										public void onFinish() {
											recognizing = false;
											super.onFinish();
										}

										public void onFailure(int statusCode, org.apache.http.Header[] headers,
												byte[] responseBody, Throwable error) {
											TCAgent.onEvent(OcrActivity.this, "A10010200");
											noticeText.setText("网络响应慢，请稍后再试");
											super.onFailure(statusCode, headers, responseBody, error);
										};

										@Override
										public void onSuccess(int statusCode, Header[] headers, String json) {
											TCAgent.onEvent(OcrActivity.this, "A10010100");
											onIdlOcrResult(statusCode, json);
											super.onSuccess(statusCode, headers, json);
										}
									});
						}

					});
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}).start();

	}

	/**
	 * Handles the general endpoint's JSON. An unparsable body shows the slow-network notice plus
	 * the status code, a words_result_num of "0" shows the service's error message, and a missing
	 * or empty word list shows a too-little-text notice. Otherwise the words are joined through
	 * toFullWidthText and either returned to the caller or shown in OcrResultActivity.
	 */
	private void onGeneralOcrResult(int statusCode, String json) {
		if (destroyed) {
			return;
		}
		SSFLog.i(TAG, "json:" + json);
		final OcrModel2 ocrModel = JsonUtils.fromJson(json, OcrModel2.class);
		if (ocrModel == null) {
			noticeText.setText("网络响应慢，请稍后再试");
			Toast.makeText(OcrActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
		} else {
			if ("0".equals(ocrModel.getWords_result_num())) {
				noticeText.setText("ocr error：" + ocrModel.getError_msg());
			} else {
				ArrayList<Words_result> words_result = ocrModel.getWords_result();
				if (words_result == null || words_result.size() < 1) {
					noticeText.setText("文字太少或没有可识别的内容");
					return;
				}
				// When started from BookReviewActivity5, the joined text goes back as the "quote"
				// extra with result code 1009 and this screen closes.
				if (BookReviewActivity5.class.getSimpleName().equals(fromActivity)) {
					Intent intent = new Intent();
					ArrayList<Words_result> words_result1 = ocrModel.getWords_result();
					StringBuffer buffer = new StringBuffer();
					for (Words_result words_result2 : words_result1) {
						if (!TextUtils.isEmpty(words_result2.getWords())) {
							buffer.append(toFullWidthText(words_result2.getWords()));
						}
					}
					intent.putExtra("quote", buffer.toString());
					setResult(1009, intent);
					onBackPressed();
				} else {
					noticeText.setText("");
					// The camera is released before the result screen opens, and onResume reopens
					// it if the user comes back.
					releaseCamera();
					final ProgressDialog progressDialog = ProgressDialog.show(this, null, "文本处理中");
					progressDialog.show();
					// Joining runs on a worker thread behind a progress dialog; the Intent is
					// built and started back on the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {

							StringBuffer buffer = new StringBuffer();
							for (Words_result words_result2 : ocrModel.getWords_result()) {
								if (!TextUtils.isEmpty(words_result2.getWords())) {
									buffer.append(toFullWidthText(words_result2.getWords()));
								}
							}
							final OcrResultModel model = new OcrResultModel();
							model.setBook(book);
							model.setQuote(buffer.toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(OcrActivity.this, OcrResultActivity.class);
									intent.putExtra("book", book);
									intent.putExtra("from", fromActivity);
									intent.putExtra("OcrResultModel", model);
									OcrActivity.this.startActivity(intent);
								}
							});
						}
					}).start();

				}

			}
		}
	}

	/**
	 * Same flow as onGeneralOcrResult for the other endpoint's JSON, except that success requires
	 * an errNum of "0" and the text comes from each RetData word.
	 */
	private void onIdlOcrResult(int statusCode, String json) {
		if (destroyed) {
			return;
		}
		SSFLog.i(TAG, "json:" + json);
		final OcrModel ocrModel = JsonUtils.fromJson(json, OcrModel.class);
		if (ocrModel == null) {
			noticeText.setText("网络响应慢，请稍后再试");
			Toast.makeText(OcrActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
		} else {
			if (!"0".equals(ocrModel.getErrNum())) {
				noticeText.setText("ocr error：" + ocrModel.getErrMsg());
			} else {
				ArrayList<RetData> retData = ocrModel.getRetData();
				if (retData == null || retData.size() < 1) {
					noticeText.setText("文字太少或没有可识别的内容");
					return;
				}
				if (BookReviewActivity5.class.getSimpleName().equals(fromActivity)) {
					Intent intent = new Intent();
					ArrayList<RetData> retData1 = ocrModel.getRetData();
					StringBuffer buffer = new StringBuffer();
					for (RetData retData2 : retData1) {
						if (!TextUtils.isEmpty(retData2.getWord())) {
							buffer.append(toFullWidthText(retData2.getWord()));
						}
					}
					intent.putExtra("quote", buffer.toString());
					setResult(1009, intent);
					onBackPressed();
				} else {
					noticeText.setText("");
					releaseCamera();
					final ProgressDialog progressDialog = ProgressDialog.show(this, null, "文本处理中");
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {

							final OcrResultModel model = new OcrResultModel();
							model.setBook(book);
							StringBuffer buffer = new StringBuffer();
							for (RetData retData2 : ocrModel.getRetData()) {
								if (!TextUtils.isEmpty(retData2.getWord())) {
									buffer.append(toFullWidthText(retData2.getWord()));
								}
							}
							model.setQuote(buffer.toString());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Intent intent = new Intent();
									intent.setClass(OcrActivity.this, OcrResultActivity.class);
									intent.putExtra("book", book);
									intent.putExtra("from", fromActivity);
									intent.putExtra("OcrResultModel", model);
									OcrActivity.this.startActivity(intent);
								}
							});
						}
					}).start();

				}

			}
		}
	}

	/**
	 * Converts ASCII punctuation to its full-width form by adding 65248 (0xFEE0). The shifted
	 * ranges are 33–47, 58–64, 91–96 and 123–125, so letters, digits, the space (32) and the tilde
	 * (126) stay as they are. For example, ',' (44) becomes 65292, the full-width comma, and "a,1"
	 * becomes "a，1".
	 */
	public static String toFullWidthText(String str) {
		char[] ch = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (((int) ch[i] > 32 && (int) ch[i] <= 47) || ((int) ch[i] >= 58 && (int) ch[i] <= 64) ||
					((int) ch[i] >= 91 && (int) ch[i] <= 96) || ((int) ch[i] >= 123 && (int) ch[i] < 126)) {
				ch[i] = (char) ((int) ch[i] + 65248);
			}
		}
		return new String(ch);
	}

	/**
	 * Starts a still capture, or only shows a toast when there is no camera. Raw data is not
	 * requested, and the JPEG arrives later in pictureCallback.
	 */
	private void takePicture() {

		if (camera == null) {
			Toast.makeText(this, "相机资源不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		// photoProcessing is set before each capture and cleared in the picture callback, so this
		// check blocks repeated captures.
		if (photoProcessing) {
			Toast.makeText(this, "正在拍照识别中，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		photoProcessing = true;
		camera.takePicture(shutterCallback, null, pictureCallback);
	}

	/**
	 * Dispatches on the result code, not the request code. Result 10030 from the gallery picker
	 * carries the chosen file path in the "path" extra, which is then shown in the crop view.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "requestCode" + requestCode);
		SSFLog.i(TAG, "resultCode" + resultCode);
		switch (resultCode) {
		case 10030:
			if (data != null) {
				String path = data.getStringExtra("path");
				SSFLog.i(TAG, path);
				showPickedImage(path);

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the continue hint and the live preview surface so the crop view is what the user sees.
	 * It also sets the shutter's tag to false and the undo button's tag to true.
	 */
	private void showPreview() {
		hideContinueView();
		takePhotoButton.setTag(false);
		cameraPreview.setVisibility(View.INVISIBLE);
		undoButton.setTag(true);

	}

	private void hideContinueView() {
		if (continueView.getVisibility() == View.VISIBLE) {
			continueView.setVisibility(View.GONE);
		}

	}

	private void showPickedImage(String path) {
		setControlsVisible(true);
		setCaptureMode(true);
		showPreview();
		cropView.setVisibility(View.VISIBLE);
		imageloader.displayImage(path, cropView, imageOptions);

	}

	/**
	 * Decodes the JPEG twice: first bounds only, to size the sample factor against the preview
	 * view, then the scaled pixels. The decoded bitmap is rotated into a new bitmap, the unrotated
	 * one is recycled to free its memory, and the rotated copy goes to the crop view.
	 */
	private void showCapturedPicture(byte[] data) {
		showPreview();
		if (cropView.getVisibility() != View.VISIBLE) {
			cropView.setVisibility(View.VISIBLE);
		}
		SSFLog.i(TAG, "data no process:" + data.length / 1024 + "k");
		Bitmap pictureBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		SSFLog.i(TAG, "原本图片大小options:" + options.outWidth + " x " + options.outHeight);
		options.inSampleSize = calculateInSampleSize(cameraPreview, options);
		SSFLog.i(TAG, "options.inSampleSize:" + options.inSampleSize);
		options.inJustDecodeBounds = false;
		// 竖屏拍照得到的图片是横屏的，需要旋转90度
		pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		Matrix matrix = new Matrix();
		matrix.preRotate(90);
		Bitmap up = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight(),
				matrix, true);
		SSFLog.i(TAG, "翻转后图片宽长：" + up.getWidth() + " x " + up.getHeight());
		if (pictureBitmap != null) {
			pictureBitmap.recycle();
		}
		cropView.setImageBitmap(up);

	}

	/**
	 * With a photo taken, it hides the gallery button and strip and shows undo; otherwise it only
	 * hides undo.
	 */
	private void setControlsVisible(boolean photoTaken) {
		if (photoTaken) {
			getPicButton.setVisibility(View.GONE);
			picLayout.setVisibility(View.GONE);
			undoButton.setVisibility(View.VISIBLE);
		} else {
			if (galleryPaths == null && galleryPaths.size() > 1) {
			}
			undoButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the landscape image against twice the portrait view size with axes swapped: image
	 * width against view height and image height against view width, keeping the larger rounded-up
	 * ratio. For a 4000x3000 image and a 540x960 view, the targets are 1080x1920, giving
	 * max(ceil(4000/1920), ceil(3000/1080)) = 3. The decoder rounds that down to the power of two
	 * 2. A view of size 0 makes the division infinite, and the cast gives Integer.MAX_VALUE.
	 */
	public int calculateInSampleSize(View view, BitmapFactory.Options options) {
		int width = options.outWidth;
		int height = options.outHeight;
		int viewWidth = view.getWidth() * 2;
		int viewHeight = view.getHeight() * 2;
		SSFLog.i(TAG, "( " + width + " x " + height + " )");
		SSFLog.i(TAG, "( " + viewWidth + " x " + viewHeight + " )");
		int inSampleSize = Math.max((int) Math.ceil((float) width / viewHeight),
				(int) Math.ceil((float) height / viewWidth));
		return inSampleSize;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			focusOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			break;
		}

		return false;
	}

	@SuppressLint("NewApi")
	private void focusOnTouch(MotionEvent event) {
		if (camera != null) {
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * The camera is released on every pause so other apps can open it, and onResume reopens it.
	 */
	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	/**
	 * Filled by the worker thread in loadGalleryImages and read on the UI thread only after that
	 * thread posts updateGalleryPreview.
	 */
	private ArrayList<String> galleryPaths = new ArrayList<String>();

	private void loadGalleryImages() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver cr = getContentResolver();
				String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
						+ "=?";// 两个问号,分别对应selectionArgs里的值
				String sortOrder = "datetaken desc";
				Cursor cursor = cr.query(uri, null, selection, new String[] { "image/jpeg", "image/png" }, sortOrder);
				if (cursor != null) {
					int limit = 1;
					while (cursor.moveToNext()) {
						// limit starts at 1: the first row passes and leaves it at 0, and the next
						// iteration sees 0 and breaks.
						if (limit-- <= 0) {
							break;
						}
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
						String lowerPath = path.toLowerCase(Locale.US);
						if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
							galleryPaths.add("file://" + path);
						}
					}
					cursor.moveToFirst();
					cursor.close();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateGalleryPreview();
						}
					});

				} else {
					Log.e(TAG, "cursor is null");
				}

			}
		}).start();

	}

	/**
	 * With exactly one path, it shows that image as the thumbnail and stores the path under
	 * R.id.string for onClick. With none or several, it hides the gallery button and strip.
	 */
	private void updateGalleryPreview() {
		int size = galleryPaths == null ? 0 : galleryPaths.size();
		if (size >= 1) {
			switch (size) {
			case 1:
				imageloader.displayImage(galleryPaths.get(0), previewImage);
				previewImage.setTag(R.id.string, galleryPaths.get(0));
				break;
			default:
				getPicButton.setVisibility(View.GONE);
				picLayout.setVisibility(View.GONE);
				break;
			}
		} else {
			getPicButton.setVisibility(View.GONE);
			picLayout.setVisibility(View.GONE);
		}
	}

}
