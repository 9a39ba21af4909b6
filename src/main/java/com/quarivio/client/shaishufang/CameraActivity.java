/*
 * Runs a camera capture screen whose result is text read from a photo. onResume opens the camera,
 * and configureCamera picks roughly 4:3 preview and picture sizes, starts the preview and begins a
 * repeating focus loop; onPause releases the camera. A picture comes either from the shutter
 * (pictureCallback into decodePhotoBytes) or back from PhotoGalleryActivity (onActivityResult into
 * showImageFromPath), and is shown in cropView. The take-photo button's Boolean tag and the
 * processing flag make one tap capture, the next crop into cropPreview, and the next upload the
 * crop for OCR. A parsed result is returned to the caller as the "text" extra with RESULT_OK.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.model.OcrModel;
import com.quarivio.client.shaishufang.simplecropview.CropImageView;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.SSFCameraPreview;
import com.quarivio.client.shaishufang.view.image.PhotoView;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CameraActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Touches on this surface trigger focus, and onResume only attaches the preview to it while it
	 * is visible and its surface is valid.
	 */
	private SSFCameraPreview cameraPreview;

	private static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Null whenever no camera is held: it is opened in onResume, and released and nulled in
	 * onPause, in onDestroy and when configureCamera fails to start the preview.
	 */
	private Camera camera;

	private View picLayout;

	private ImageView takePhotoButton;

	private ImageView lightButton;

	private ImageView undoButton;

	/**
	 * True once a crop is being made or has been shown. While true, the next shutter tap uploads
	 * capturedBitmap instead of cropping again, and the first undo only hides the crop preview.
	 */
	private boolean processing = false;

	/**
	 * True between ACTION_DOWN and ACTION_UP on the preview, so that autoFocusRunnable skips its
	 * scheduled focus while a finger is down.
	 */
	private boolean touching = false;

	private TextView resultText;

	/**
	 * Only ever assigned the cropped bitmap, so it is the image uploadForOcr sends; it is recycled
	 * in onDestroy.
	 */
	private Bitmap capturedBitmap = null;

	private CropImageView cropView;

	private PhotoView cropPreview;

	/**
	 * Each successful focus schedules autoFocusRunnable two seconds later, which focuses again, so
	 * the camera keeps refocusing until onPause removes the pending runnable. A failed focus
	 * schedules nothing, which ends the loop until a touch or configureCamera starts it again.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success && emptyHandler != null) {
				SSFLog.i(TAG, "onAutoFocus");
				emptyHandler.postDelayed(autoFocusRunnable, 2000);
			}

		}
	};

	/**
	 * Re-enters the focus loop only when no touch is in progress and the camera is still held.
	 */
	private Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			if (!touching && camera != null) {
				camera.autoFocus(autoFocusCallback);
			}
		}
	};

	/**
	 * Static and used only as a delay queue for autoFocusRunnable; its handleMessage adds nothing
	 * to the default.
	 */
	private static Handler emptyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Tracks the torch state set by toggleFlash; reset after every capture and in onPause so the
	 * icon matches a camera whose flash is off.
	 */
	private boolean flashOn = false;

	/**
	 * Set in the response handler's onStart and cleared in onFinish; uploadForOcr does nothing
	 * while it is true.
	 */
	private boolean uploading = false;

	private ImageView previewImage;

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}

	};

	/**
	 * Used when loading a gallery path into cropView: no memory or disk caching, RGB_565 decoding,
	 * EXIF orientation applied, and a default cover shown while loading, for an empty URI and on
	 * failure.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.book_default_corver)
			.showImageForEmptyUri(R.mipmap.book_default_corver)
			.showImageOnFail(R.mipmap.book_default_corver)
			.cacheInMemory(false).cacheOnDisk(false)
			.imageScaleType(ImageScaleType.NONE_SAFE)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();

	/**
	 * The switch is on resultCode, not requestCode; only 10030 with data present shows the image
	 * at the "path" extra, and every other result is ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "requestCode" + requestCode);
		SSFLog.i(TAG, "resultCode" + resultCode);
		switch (resultCode) {
		case 10030:
			if (data != null) {
				String path = data.getStringExtra("path");
				SSFLog.i(TAG, path);
				showImageFromPath(path);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Camera.open throws when the camera is unavailable; the toast is shown, camera stays null
		// and the rest of this method is skipped.
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.camera_limit), Toast.LENGTH_LONG)
						.show();
			}
		}
		if (camera != null) {
			// The 90-degree portrait orientation matches the 90-degree rotation decodePhotoBytes
			// applies to captured frames.
			camera.setDisplayOrientation(90);
			SurfaceHolder holder = cameraPreview.getHolder();
			// Attaches and starts the preview here only when the surface already exists, as on
			// returning to the screen; otherwise surfaceCreated binds it and surfaceChanged runs
			// configureCamera.
			if (cameraPreview.getVisibility() == View.VISIBLE
					&& holder.getSurface() != null
					&& holder.getSurface().isValid()) {
				try {
					camera.setPreviewDisplay(holder);
					configureCamera();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		cameraPreview = (SSFCameraPreview) findViewById(R.id.svCamera);
		cameraPreview.setFocusable(true);
		cameraPreview.setOnTouchListener(this);
		initSurface();
		takePhotoButton = (ImageView) findViewById(R.id.take_photo);
		takePhotoButton.setOnClickListener(this);
		takePhotoButton.setTag(true);

		undoButton = (ImageView) findViewById(R.id.undo);
		undoButton.setOnClickListener(this);
		undoButton.setTag(false);

		findViewById(R.id.get_pic).setOnClickListener(this);

		previewImage = (ImageView) findViewById(R.id.ivPreview);

		resultText = (TextView) findViewById(R.id.tv);

		findViewById(R.id.ivClose).setOnClickListener(this);

		lightButton = (ImageView) findViewById(R.id.ivLight);
		lightButton.setOnClickListener(this);

		picLayout = findViewById(R.id.ll_pic);
		picLayout.setVisibility(View.GONE);

		cropView = (CropImageView) findViewById(R.id.civ);
		// FREE mode lets the user drag a crop rectangle of any shape.
		cropView.setCropMode(CropImageView.CropMode.FREE);
		cropPreview = (PhotoView) findViewById(R.id.ivCrop);
	}

	/**
	 * Sets up the surface callbacks; the preview is bound in surfaceCreated and started in
	 * surfaceChanged, which follows it.
	 */
	private void initSurface() {
		SurfaceHolder holder = cameraPreview.getHolder();
		holder.setKeepScreenOn(true);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceHolder.Callback() {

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
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				SSFLog.i(TAG, "surfaceChanged");
				SSFLog.i(TAG, "width and height :" + width + "--" + height);
				configureCamera();
			}
		});
	}

	/**
	 * Called from onResume, surfaceChanged and undo, and each call sets parameters again and
	 * restarts the preview and focus loop. Preview and picture sizes are chosen separately by
	 * chooseBestSize, so they can differ. An exception while starting releases and nulls the
	 * camera, leaving the screen without one until the next onResume.
	 */
	private void configureCamera() {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();

		SSFLog.i(TAG, "预览支持尺寸------------------------------------------------------");
		// The sizes chosen here are applied only by the setParameters call below.
		Camera.Size resolution = chooseBestSize(params
				.getSupportedPreviewSizes());
		SSFLog.i(TAG, "最大的预览宽度:" + resolution.width);
		params.setPreviewSize(resolution.width, resolution.height);

		resolution = chooseBestSize(params.getSupportedPictureSizes());
		SSFLog.i(TAG, "与最大预览宽度匹配的图片宽度:" + resolution.width);
		params.setPictureSize(resolution.width, resolution.height);

		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			params.setAutoWhiteBalanceLock(false);
		}

		Camera.Size previewSize = params.getPreviewSize();
		Camera.Size pictureSize = params.getPictureSize();

		SSFLog.i(TAG, "1--previewSize:" + previewSize.width + "x"
				+ previewSize.height);
		SSFLog.i(TAG, "2--pictureSize:" + pictureSize.width + "x"
				+ pictureSize.height);

		params.setZoom(0);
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
		} catch (Exception ex) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Keeps the sizes whose width/height is within 0.15 of 4:3 and returns the largest of them by
	 * area, or the largest of all sizes if none qualify; on equal areas the earlier size wins.
	 * Example: from 1920x1080 (ratio 1.778, off by 0.444, dropped), 1600x1200 and 640x480 (both
	 * 1.333, kept), 1600x1200 is returned.
	 */
	private Camera.Size chooseBestSize(List<Camera.Size> supportedSizes) {

		double windowRatio = 1.3333333333333333;
		SSFLog.i(TAG, "屏幕高宽比:" + windowRatio);

		List<Camera.Size> temp = new ArrayList<Camera.Size>();
		for (Camera.Size size : supportedSizes) {
			// Width over height, because camera sizes are listed in landscape.
			double tempRatio = (double) size.width / size.height;
			double abs = Math.abs(tempRatio - windowRatio);
			SSFLog.i(TAG, "tempRatio:" + tempRatio);
			if (abs <= 0.15) {
				SSFLog.i(TAG, "abs:" + abs);
				temp.add(size);
			}
		}

		// The list must be non-empty, or get(0) throws.
		Camera.Size maxSize = supportedSizes.get(0);
		int max = maxSize.height * maxSize.width;
		if (temp.size() > 0) {
			maxSize = temp.get(0);
			max = maxSize.height * maxSize.width;
			for (Camera.Size size : temp) {
				int area = size.width * size.height;
				SSFLog.i(TAG, "width:" + size.width);
				SSFLog.i(TAG, "height:" + size.height);
				if (area > max) {
					maxSize = size;
					max = area;
				}
			}
		} else {
			for (Camera.Size size : supportedSizes) {
				int area = size.width * size.height;
				SSFLog.i(TAG, "width:" + size.width);
				SSFLog.i(TAG, "height:" + size.height);
				if (area > max) {
					maxSize = size;
					max = area;
				}
			}
		}
		return maxSize;
	}

	@Override
	protected void onDestroy() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (capturedBitmap != null) {
			capturedBitmap.recycle();
			capturedBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.get_pic:
			startActivityForResult(new Intent(this,
					PhotoGalleryActivity.class), 10000);
			break;
		// First tap (tag true) flips the tag and captures; pictureCallback then shows the frame in
		// cropView for cropping.
		case R.id.take_photo:
			Object object = v.getTag();
			if (object instanceof Boolean) {
				boolean state = (Boolean) object;
				if (state) {
					takePhotoButton.setImageResource(R.mipmap.icon_y_green);
					v.setTag(false);
					takePicture();
				} else {
					// 转换为zebra预览
					if (processing) {
						uploadForOcr(capturedBitmap);
					} else {
						// Set before the crop thread starts, so a tap arriving during cropping
						// takes the upload branch.
						processing = true;
						final ProgressDialog dialog = ProgressDialog.show(this,
								null, "图片处理中");
						dialog.show();
						// Cropping runs on a worker thread behind the progress dialog; the view
						// updates and the assignment to capturedBitmap go back through
						// runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final Bitmap zebra = cropView.getCroppedBitmap();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (zebra != null) {
											if (cropPreview.getVisibility() != View.VISIBLE) {
												cropPreview
														.setVisibility(View.VISIBLE);
											}
											cropPreview.setImageBitmap(zebra);
											if (capturedBitmap != null
													&& !capturedBitmap
															.isRecycled()) {
												if (!capturedBitmap
														.isRecycled()) {
													// !!! caution: change of
													// thread
												}
											}
											dialog.cancel();
											// The crop replaces capturedBitmap and becomes the
											// image the next tap uploads.
											capturedBitmap = zebra;
										} else {
											dialog.cancel();
											// A null crop clears processing so the next tap tries
											// cropping again.
											processing = false;
										}
									}
								});
							}
						}).start();
					}
				}
			}
			break;
		// Acts only while a picture is shown (tag true). With a crop showing, undo returns to the
		// crop step; otherwise it hides cropView, shows the live preview, resets both tags and
		// restarts the camera through configureCamera.
		case R.id.undo:
			Object state = v.getTag();
			if (state instanceof Boolean) {
				boolean showState = (Boolean) state;
				if (showState) {
					if (processing) {
						cropPreview.setVisibility(View.GONE);
						processing = false;
					} else {
						cropView.setVisibility(View.GONE);
						cameraPreview.setVisibility(View.VISIBLE);
						undoButton.setImageResource(R.mipmap.icon_undo_gray2);
						undoButton.setTag(false);
						if (camera != null) {
							// The take-photo tag is reset only while a camera is held.
							takePhotoButton.setTag(true);
							takePhotoButton
									.setImageResource(R.mipmap.camera_green);
							configureCamera();
						}
					}
				}

			}
			break;
		case R.id.ivLight:
			toggleFlash();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches between torch and off according to flashOn, not the camera's reported mode. The
	 * icon shows what the next tap will do, so the off icon appears while the torch is on.
	 */
	private void toggleFlash() {
		TCAgent.onEvent(this, "A02020000"); // 记录闪光灯按钮点击事件
		Camera.Parameters parameters;
		if (!flashOn) {
			parameters = camera.getParameters();
			parameters.setFlashMode("torch");
			lightButton.setImageResource(R.mipmap.icon_light_off);
			flashOn = true;
		} else {
			parameters = camera.getParameters();
			parameters.setFlashMode("off");
			lightButton.setImageResource(R.mipmap.icon_light_on);
			flashOn = false;
		}

		camera.setParameters(parameters);
	}

	/**
	 * Upload size limit in kilobytes; 300 means 307200 bytes.
	 */
	private static final int MAX_IMAGE_SIZE = 300;

	/**
	 * Does nothing while a request is in flight, and shows a toast for a null or recycled bitmap.
	 * Otherwise it encodes the bitmap as JPEG, attaches it with fixed recognition parameters and
	 * posts it to the address returned by ServerSetting.rewrite.
	 */
	private void uploadForOcr(Bitmap bitmap) {

		if (!uploading) {
			if (bitmap != null && !bitmap.isRecycled()) {
				cropView.invalidate();
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("apiKey", "YOUR_API_KEY");
				final RequestParams params = new RequestParams();
				params.add("fromdevice", "android");
				params.add("clientip", "10.10.10.0");
				params.add("detecttype", "LocateRecognize");
				params.add("imagetype", "2");
				params.add("version", "v1");
				params.add("sizetype", "small");
				params.add("languagetype", "CHN_ENG");

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Encodes at quality 100 first; only when that exceeds the limit does the loop
					// below re-encode with quality lowered by one each pass until the size is at
					// most 307200 bytes. For example, 420 KB at 100 tries 99, 98 and so on.
					int quality = 100;
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
					byte[] byteArray = baos.toByteArray();
					int length = byteArray.length;
					baos.close();
					// Size in kilobytes as a float, so 307201 bytes gives about 300.001 and enters
					// compression, just as the byte comparison in the loop would.
					float totalSize = length / 1024f;
					SSFLog.i(TAG, "最后大小:" + length / 1024 + "  k");
					if (totalSize > MAX_IMAGE_SIZE) {
						SSFLog.i(TAG, "-------进入压缩");
						int shaltTotalSize = byteArray.length;
						SSFLog.i(TAG, "按照比例压缩后大小:" + shaltTotalSize);
						while (shaltTotalSize > MAX_IMAGE_SIZE * 1024) {
							ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
							SSFLog.i(TAG, "length:" + shaltTotalSize);
							quality--;
							SSFLog.i(TAG, "quality:" + quality);
							bitmap.compress(Bitmap.CompressFormat.JPEG,
									quality, baos2);
							byteArray = baos2.toByteArray();
							shaltTotalSize = byteArray.length;
							baos2.close();
						}
						SSFLog.i(TAG, "最后大小:" + shaltTotalSize);
						params.put("image",
								new ByteArrayInputStream(byteArray),
								"img.jpg", "image/pjpeg");
					} else {
						params.put("image",
								new ByteArrayInputStream(byteArray),
								"img.jpg", "image/pjpeg");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				client.post(ServerSetting.rewrite("http://apis.baidu.com/idl_baidu/baiduocrpay/idlocrpaid"),
								params, new SSFResponseHandler(null) {
									// onStart shows the notice and sets uploading; onFinish hides
									// the notice and clears uploading whether the request
									// succeeded or failed.
									@Override
									public void onStart() {
										findViewById(R.id.tvNotice)
												.setVisibility(View.VISIBLE);
										uploading = true;
										super.onStart();
									}

									@Override
									public void onFinish() {
										uploading = false;
										findViewById(R.id.tvNotice)
												.setVisibility(View.GONE);
										super.onFinish();
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, String responseString) {
										SSFLog.i(TAG, "json:" + responseString);
										OcrModel model = JsonUtils.fromJson(
												responseString, OcrModel.class);
										if (model != null) {
											SSFLog.i(TAG, model.toString());
											ArrayList<OcrModel.RetData> data = model
													.getRetData();
											if (data != null) {
												StringBuffer sb = new StringBuffer();
												for (OcrModel.RetData entity : data) {
													sb.append(entity.getWord());
												}
												resultText.setText(sb
														.toString());
												Intent intent = getIntent();
												intent.putExtra("text",
														sb.toString());
												setResult(RESULT_OK, intent);
												onBackPressed();
											}
										}
										super.onSuccess(statusCode, headers,
												responseString);
									}
								});
			} else {
				Toast.makeText(this, "bitmap is null", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Stops a second takePicture call before pictureCallback runs; cleared there and in onPause.
	 */
	private boolean takingPicture = false;

	private void takePicture() {
		if (camera != null && !takingPicture) {
			takingPicture = true;
			camera.takePicture(shutterCallback, null, pictureCallback);
		}
	}

	@Override
	protected void onPause() {
		emptyHandler.removeCallbacks(autoFocusRunnable);
		if (camera != null) {
			camera.release();
			camera = null;
		}
		takingPicture = false;
		flashOn = false;
		lightButton.setImageResource(R.mipmap.icon_light_on);
		super.onPause();
	}

	/**
	 * Sets the tags so the next shutter tap crops and undo is active. INVISIBLE rather than GONE
	 * keeps the preview's layout size, which calculateSampleSize reads right after this call in
	 * decodePhotoBytes.
	 */
	private void showCapturedState() {
		takePhotoButton.setTag(false);
		takePhotoButton.setImageResource(R.mipmap.icon_y_green);
		cameraPreview.setVisibility(View.INVISIBLE);

		undoButton.setTag(true);
		undoButton.setImageResource(R.mipmap.icon_undo2);
	}

	/**
	 * Enters the captured state for a gallery image, hides any earlier crop and clears processing
	 * so the next tap crops this image. The image loads into cropView asynchronously through
	 * imageloader.
	 */
	private void showImageFromPath(String path) {

		showCapturedState();

		if (cropPreview.getVisibility() == View.VISIBLE) {
			cropPreview.setVisibility(View.INVISIBLE);
			processing = false;
		}

		cropView.setVisibility(View.VISIBLE);
		imageloader.displayImage(path, cropView, displayOptions);

	}

	/**
	 * Decodes twice: first only the bounds, to pick a sample size, then the downsampled pixels. It
	 * rotates the result 90 degrees to portrait and recycles the unrotated bitmap, so cropView
	 * holds only the rotated copy.
	 */
	private void decodePhotoBytes(byte[] data) {
		showCapturedState();

		if (cropView.getVisibility() != View.VISIBLE) {
			cropView.setVisibility(View.VISIBLE);
		}

		SSFLog.i(TAG, "data no process:" + data.length / 1024 + "k");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// 不为bitmap赋值,只是获取options,但仅仅是判断大小，请求的部分大小
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		SSFLog.i(TAG, "原本图片大小options:" + options.outWidth + " x "
				+ options.outHeight);
		options.inSampleSize = calculateSampleSize(cameraPreview, options);
		SSFLog.i(TAG, "options.inSampleSize:" + options.inSampleSize);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
				options);

		Matrix matrix = new Matrix();
		matrix.preRotate(90f);
		Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		SSFLog.i(TAG, "翻转后图片宽长：" + temp.getWidth() + " x " + temp.getHeight());

		if (bitmap != null) {
			bitmap.recycle();
		}

		cropView.setImageBitmap(temp);
	}

	/**
	 * The target is twice the view's size, and the larger of the two ratios wins. Example: a
	 * 3264x2448 photo and a 720x1280 view give a target of 1440x2560; 3264/2560 rounds up to 2 and
	 * 2448/1440 rounds up to 2, so 2 is returned.
	 */
	public int calculateSampleSize(View v, BitmapFactory.Options options) {
		int width = v.getWidth() * 2;
		int height = v.getHeight() * 2;

		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;

		SSFLog.i(TAG, "( " + originalWidth + " x " + originalHeight + " )");
		SSFLog.i(TAG, "( " + width + " x " + height + " )");

		// 照片为横向，与竖屏预览的宽高交叉比较
		int widthSampleSize = (int) Math.ceil((float) originalWidth / height);
		int heightSampleSize = (int) Math.ceil((float) originalHeight / width);

		return Math.max(widthSampleSize, heightSampleSize);
	}

	/**
	 * Turns the flash off after every shot and syncs the icon and flashOn, then clears
	 * takingPicture before decoding, so the next capture is allowed once this one has been
	 * handled.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data != null) {
				int length = data.length;
				SSFLog.i(TAG, "size:" + length / 1024 / (float) 1024);
			} else {
				SSFLog.i(TAG, "data is null");
			}
			Camera.Parameters params = CameraActivity.this.camera
					.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			lightButton.setImageResource(R.mipmap.icon_light_on);
			flashOn = false;
			camera.setParameters(params);
			takingPicture = false;
			decodePhotoBytes(data);
		}
	};

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			autoFocusOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			break;
		}
		return false;
	}

	@SuppressLint("NewApi")
	private void autoFocusOnTouch(MotionEvent event) {
		camera.autoFocus(autoFocusCallback);
	}

}
