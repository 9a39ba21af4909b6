/*
 * Runs the text-scanning screen: a live camera preview, a still capture, a crop step, and an OCR
 * upload whose result opens OcrResultActivity. The Camera comes from the host activity through
 * openCamera, which mounts a CameraPreview in frameLayout; closeCamera detaches it. A capture
 * flows through pictureCallback into showCapturedImage, which downsamples, rotates, saves and
 * compresses the photo before compressImage puts it in cropImageView. Pressing recognise crops,
 * saves and uploads the image via recogniseImage. A RESULT_OK return in onActivityResult keeps the
 * result so the next recognition appends to it, and the screen goes back to capture mode.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.app.Activity;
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
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.simplecropview.CropImageView;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.FileUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;

import image.compress.core.CompressListener;
import image.compress.core.ImageCompressor;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ScanTextFragment extends BaseFragment {
    /**
     * Log tag built from OcrActivity's class name, so this fragment's log lines appear under that
     * tag.
     */
    private static final String TAG = OcrActivity.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_text, container, false);
        // ButterKnife fills the @BindView fields and wires the click handler through
        // ScanTextFragment_ViewBinding, so initViews must run after this call.
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    /**
     * Puts the screen into its initial capture state: recognise and undo hidden, the undo tag
     * false to mark the preview as shown, and free-form cropping.
     */
    private void initViews() {
        startRecogniseTextView.setVisibility(View.GONE);
        undoImageView.setVisibility(View.GONE);
        undoImageView.setTag(false);
        cropImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the crop view dismisses the scan hint; returning false leaves the
                // event to the crop view, so dragging the crop frame still works.
                if (scanHintTextView.getVisibility() == View.VISIBLE) {
                    scanHintTextView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
    }


    private final int cameraType = 1;
    /**
     * Borrowed from the host activity's getCamera; null when no camera is available, after a setup
     * failure, or after closeCamera.
     */
    private Camera camera;

    public void openCamera() {
        // A capture pending when the camera was closed never calls back, so its guard is cleared.
        takingPicture = false;
        // Only MainScanActivity and OcrActivity supply a camera; under any other host the field
        // keeps its current value.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainScanActivity) {
            camera = ((MainScanActivity) activity).getCamera();
        } else if (activity instanceof OcrActivity) {
            camera = ((OcrActivity) activity).getCamera();
        }
        if (camera != null) {
            try {
                // Preview and picture sizes are chosen before the preview view is created, and the
                // preview is sized to the screen width and the helper's scaled height.
                CameraOperationHelper.setBestPreviewSize(getActivity());
                CameraOperationHelper.setBestPictureSize(getActivity());
                CameraPreview cameraPreview = new CameraPreview(getActivity(), camera);
                int width = DisplayUtil.getScreenWidth(getActivity());
                int height = CameraOperationHelper.getScaledHeight(getActivity());
                cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                frameLayout.addView(cameraPreview);
                // Each touch on the preview asks the helper to refocus; returning false lets other
                // handling of the event continue.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            CameraOperationHelper.setAutoFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
                // Any setup failure releases the camera and clears the field, so later capture
                // clicks hit the camera == null check in onViewClicked.
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                    ToastUtils.showToast("相机不可用");
                }
            }
        } else {
            ToastUtils.showToast("相机不可用");
        }
    }

    private boolean autoFocusPaused = false;
    /**
     * Drives a repeating focus loop: each successful focus posts autoFocusRunnable 2000 ms later,
     * which focuses again; a failed focus posts nothing, so the loop stops until
     * startPreviewAndFocus starts a new one.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera1) {
            if (success && autoFocusHandler != null) {
                SSFLog.i(TAG, "onAutoFocus");
                autoFocusHandler.postDelayed(autoFocusRunnable, 2000);
            }
        }
    };

    private Runnable autoFocusRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops re-arming once a photo has been taken, so focus does not keep running while
            // the captured image is reviewed.
            if (autoFocusPaused || photoTaken) {
                return;
            }
            if (camera != null) {
                try {
                    camera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("对焦失败");
                }
            }
        }
    };

    /**
     * Used only to delay autoFocusRunnable; its handleMessage ignores every message.
     */
    private static Handler autoFocusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Restarts the preview after review mode and starts the first focus pass, whose callback keeps
     * the focus loop going.
     */
    private void startPreviewAndFocus() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // Auto focus mode lets camera.autoFocus run a focus pass; zoom is reset to 0, and
            // white balance is unlocked on API 14 and above, where that setter exists.
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                params.setAutoWhiteBalanceLock(false);
            params.setZoom(0);
            camera.setParameters(params);
            try {
                camera.startPreview();
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                // A failed start releases and drops the camera, matching the failure path in
                // openCamera.
                if (camera != null) {
                    camera.release();
                    camera = null;
                    ToastUtils.showToast("相机不可用");
                }
            }
        }
    }

    /**
     * Tears down the preview: removes the preview view, detaches preview callbacks and display,
     * stops the preview and cancels focus, then drops the reference without releasing it; only a
     * failure in these steps releases the camera here.
     */
    public void closeCamera() {
        if (this.camera != null) {
            try {
                frameLayout.removeAllViews();
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                this.camera.cancelAutoFocus();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean photoTaken = false;

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null && camera != null) {
                photoTaken = true;
                // Logs the JPEG size in megabytes: 3,145,728 bytes gives 3072 after integer
                // division, then 3.0.
                SSFLog.i(TAG, "size:" + (data.length / 1024 / 1024.0f));
                Camera.Parameters parameters = camera.getParameters();
                // Flash is switched off after every capture.
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                // takingPicture is cleared in both branches, so the capture button accepts a new
                // press whether or not data arrived.
                takingPicture = false;
                showPhotoMode(false);
                showCapturedImage(data);
            } else {
                takingPicture = false;
                ToastUtils.showToast("系统相机异常");
            }
        }
    };

    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.scanHintTextView)
    TextView scanHintTextView;
    @BindView(R.id.takeHintTextView)
    TextView takeHintTextView;
    @BindView(R.id.takePhotoImageView)
    ImageView takePhotoImageView;
    @BindView(R.id.undoImageView)
    ImageView undoImageView;
    @BindView(R.id.startRecogniseTextView)
    TextView startRecogniseTextView;
    @BindView(R.id.bottomLayout)
    FrameLayout bottomLayout;

    /**
     * Guards against a second takePicture call while one is pending; set in onViewClicked, cleared
     * by pictureCallback, by a throwing takePicture, or by openCamera.
     */
    private boolean takingPicture = false;

    @OnClick({R.id.takePhotoImageView, R.id.undoImageView, R.id.startRecogniseTextView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.takePhotoImageView:
                setTDEvent("A11000000");
                if (camera == null) {
                    ToastUtils.showToast("相机资源不可用");
                    return;
                }
                if (takingPicture) {
                    ToastUtils.showToast("正在拍照识别中，请稍后");
                    return;
                }
                try {
                    // The flag is set before takePicture so a click arriving before the callback
                    // is rejected; if takePicture throws, it is cleared at once.
                    takingPicture = true;
                    camera.takePicture(null, null, pictureCallback);
                } catch (Exception e) {
                    takingPicture = false;
                    e.printStackTrace();
                    ToastUtils.showToast("相机状态异常，拍照失败");
                }
                break;
            case R.id.undoImageView:
                setTDEvent("A11010200");
                // Undo acts only in review mode, where showPhotoMode(false) made the recognise
                // button visible; it hides the photo, shows the preview again and restarts preview
                // and focus.
                if (startRecogniseTextView.getVisibility() == View.VISIBLE) {
                    cropImageView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    undoImageView.setTag(false);
                    showPhotoMode(true);
                    if (camera != null) {
                        startPreviewAndFocus();
                    }
                }

                break;
            case R.id.startRecogniseTextView:
                // The hint stays visible while recognition runs and is hidden when a result
                // arrives in onNext.
                takeHintTextView.setVisibility(View.VISIBLE);
                //裁剪
                Bitmap bitmap = cropImageView.getCroppedBitmap();
                // The cropped bitmap is written to tempImg.jpg and sent as the img part alongside
                // a deviceType form field.
                String path = FileUtils.saveImage(mActivity, "tempImg.jpg", bitmap);
                File file = new File(path);
                recogniseImage(buildMultipartPart("deviceType", "android"), buildMultipartPart("img", file));
                setTDEvent("A11010100");
                break;
            default:
                break;
        }
    }


    /**
     * true shows only the capture button; false switches to review mode with undo, recognise and
     * the scan hint visible, and other methods detect review mode through the recognise button's
     * visibility.
     */
    private void showPhotoMode(boolean isPhotoMode) {
        if (isPhotoMode) {
            undoImageView.setVisibility(View.GONE);
            takePhotoImageView.setVisibility(View.VISIBLE);
            startRecogniseTextView.setVisibility(View.GONE);
            scanHintTextView.setVisibility(View.GONE);
        } else {
            undoImageView.setVisibility(View.VISIBLE);
            takePhotoImageView.setVisibility(View.GONE);
            startRecogniseTextView.setVisibility(View.VISIBLE);
            scanHintTextView.setVisibility(View.VISIBLE);
        }
    }

    private MultipartBody.Part buildMultipartPart(String key, Object value) {
        MultipartBody.Part bodyPart;
        if (value instanceof String) {
            bodyPart = MultipartBody.Part.createFormData(key, (String) value);
        } else {
            File file = (File) value;
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            bodyPart = MultipartBody.Part.createFormData(key, file.getName(), requestBody);
        }
        return bodyPart;
    }

    private OcrResult ocrResult;

    /**
     * Reuses the dialog from showCapturedImage and changes its message; both listener outcomes
     * dismiss it, and on success the compressed file is decoded into cropImageView for cropping.
     */
    private void compressImage(final ProgressDialog progressDialog, String path) {
        progressDialog.setMessage("图片处理中...");
        progressDialog.show();
        ImageCompressor.with(getActivity())
                .quality(ImageCompressor.THIRD_GEAR)
                .load(new File(path))//原图
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        try {
                            progressDialog.dismiss();
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            cropImageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        // 开始压缩前调用
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        try {
                            progressDialog.dismiss();
                            ToastUtils.showToast("图片处理失败" + throwable.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 当压缩过程出现问题时调用
                    }
                }).launch();
    }

    /**
     * Hides the live preview without removing it and sets the undo tag to true, marking that a
     * captured image is now shown.
     */
    private void hidePreview() {
        frameLayout.setVisibility(View.INVISIBLE);
        undoImageView.setTag(true);
    }

    /**
     * Uploads both parts to recognizeOcr on the io scheduler and handles results on the main
     * thread, with bindToLifecycle tying the subscription to this fragment; the dialog is
     * dismissed on completion or on error.
     */
    private void recogniseImage(MultipartBody.Part part1, MultipartBody.Part part2) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("文字识别中");
        progressDialog.show();
        ApiServiceHolder.getService()
                .recognizeOcr(part1, part2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<OcrResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<OcrResult>>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("图片识别失败：" + e.getMessage());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(HttpResult<OcrResult> httpResult) {
                        OcrResult ocrResult1 = httpResult.getResult();
                        // A result kept from an earlier round by onActivityResult is merged before
                        // the new one: ids are comma-joined and text is concatenated with no
                        // separator, so ids "a" and "b" give "a,b" and texts "x" and "y" give
                        // "xy".
                        if (ocrResult != null) {
                            String recordIds = ocrResult.getOcrRecordId();
                            String result = ocrResult.getWordsResult();
                            recordIds = recordIds + "," + ocrResult1.getOcrRecordId();
                            result = result + ocrResult1.getWordsResult();
                            ocrResult1.setOcrRecordId(recordIds);
                            ocrResult1.setWordsResult(result);
                        }
                        // The BookModel from the fragment arguments, if present, travels with the
                        // result to OcrResultActivity, which is started with request code 1.
                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            ocrResult1.setBookModel((BookModel) bundle.getSerializable("BookModel"));
                        }
                        Intent intent = new Intent(mActivity, OcrResultActivity.class);
                        intent.putExtra("OcrResult", ocrResult1);
                        takeHintTextView.setVisibility(View.GONE);
                        startActivityForResult(intent, 1);
                    }
                });
    }

    /**
     * Decodes the JPEG twice: first with inJustDecodeBounds to read only its size, then with the
     * computed inSampleSize to load a reduced bitmap.
     */
    private void showCapturedImage(byte[] data) {
        hidePreview();
        if (cropImageView.getVisibility() != View.VISIBLE) {
            cropImageView.setVisibility(View.VISIBLE);
        }
        SSFLog.i(TAG, "data no process:" + data.length / 1024 + "k");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        SSFLog.i(TAG, "原本图片大小options:" + options.outWidth + " x " + options.outHeight);
        options.inSampleSize = calculateSampleSize(frameLayout, options);
        SSFLog.i(TAG, "options.inSampleSize:" + options.inSampleSize);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The decoded bitmap is rotated 90 degrees with filtering, and the unrotated copy is
        // recycled once the rotated one exists.
        Matrix matrix = new Matrix();
        matrix.preRotate(90.0f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        SSFLog.i(TAG, "翻转后图片宽长：" + rotatedBitmap.getWidth() + " x " + rotatedBitmap.getHeight());
        if (bitmap != null) {
            bitmap.recycle();
        }
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.image_processing));
        progressDialog.show();
        // The rotated image is saved to temptFile.jpg and then compressed; compressImage's
        // listener dismisses the dialog.
        String path = FileUtils.saveImage(getActivity(), "temptFile.jpg", rotatedBitmap);
        compressImage(progressDialog, path);
    }

    /**
     * Picks a decode step so the image fits twice the view size after the 90-degree rotation,
     * which is why image width is divided by view height and image height by view width. For a
     * 4000 x 3000 photo and a 1080 x 1440 view, the targets are 2160 x 2880, giving
     * max(ceil(4000/2880), ceil(3000/2160)) = max(2, 2) = 2. A view not yet laid out has size 0,
     * so the float division is infinite and the cast yields Integer.MAX_VALUE.
     */
    public int calculateSampleSize(View view, BitmapFactory.Options options) {
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int ideaWidth = view.getWidth() * 2;
        int ideaHeight = view.getHeight() * 2;

        SSFLog.i(TAG, "( " + imageWidth + " x " + imageHeight + " )");
        SSFLog.i(TAG, "( " + ideaWidth + " x " + ideaHeight + " )");

        int sampleSize = Math.max(
                (int) Math.ceil((float) imageWidth / (float) ideaHeight),
                (int) Math.ceil((float) imageHeight / (float) ideaWidth)
        );
        return sampleSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK keeps the returned result, which the next recognition merges into its
        // own; the screen then returns to capture mode the same way undo does.
        if (resultCode == Activity.RESULT_OK) {
            ocrResult = (OcrResult) data.getSerializableExtra("OcrResult");
            //重新拍照识别
            if (startRecogniseTextView.getVisibility() == View.VISIBLE) {
                cropImageView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                undoImageView.setTag(false);
                showPhotoMode(true);
                if (camera != null) {
                    startPreviewAndFocus();
                }
            }
        }
    }
}
