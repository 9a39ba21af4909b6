/*
 * Takes a photo with a camera obtained from the host activity, lets the user crop it, uploads the
 * crop for text recognition and opens the result screen. openCamera attaches a preview to
 * frameLayout, and startPreview starts the preview plus a repeating autofocus loop. A shutter
 * click leads through pictureCallback to processPhoto, which shrinks, rotates, saves and
 * compresses the image into cropImageView. A recognise click uploads the crop via recogniseText,
 * which starts OcrResultActivity. When that activity returns OK, its OcrResult is stored so the
 * next recognition is merged into it, and the screen returns to camera mode. The flags
 * focusLocked, pictureTaking and takingPicture gate autofocus and the shutter, and undoImageView's
 * tag records whether crop mode is active.
 */
package com.quarivio.client.shaishufang.corebusiness.scan;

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
import com.quarivio.client.shaishufang.corebusiness.MainScanActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.corebusiness.OcrResultActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.simplecropview.CropImageView;
import com.quarivio.client.shaishufang.corebusiness.OcrActivity;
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

/**
 * 图书OCR识别
 */
public class ScanTextFragment extends BaseFragment {
    /**
     * The tag is taken from OcrActivity's class name, so this fragment's log lines appear under
     * that activity's name.
     */
    private static final String logTag = OcrActivity.class.getSimpleName();
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.undoImageView)
    ImageView undoImageView;
    @BindView(R.id.startRecogniseTextView)
    TextView startRecogniseTextView;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.bottomLayout)
    FrameLayout bottomLayout;
    @BindView(R.id.takePhotoImageView)
    ImageView takePhotoImageView;
    @BindView(R.id.takeHintTextView)
    TextView takeHintTextView;
    @BindView(R.id.scanHintTextView)
    TextView scanHintTextView;

    private OcrResult ocrResult;

    private final int ocrMode = 1;

    private Camera camera;
    private boolean focusLocked = false;
    private boolean pictureTaking = false;
    private boolean takingPicture = false;

    /**
     * The handler is static and ignores messages; it serves only to schedule autoFocusRunnable
     * after a delay.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Each successful focus schedules another attempt 2000 ms later, so focusing repeats for as
     * long as autoFocusRunnable allows it. A failed focus ends the loop until startPreview starts
     * it again.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success && handler != null) {
                SSFLog.i(logTag, "onAutoFocus");
                handler.postDelayed(autoFocusRunnable, 2000);
            }
        }
    };

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops once focusLocked or pictureTaking is set; pictureCallback sets
            // pictureTaking as soon as a photo arrives.
            if (!focusLocked && !pictureTaking) {
                if (camera != null) {
                    try {
                        camera.autoFocus(autoFocusCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("对焦失败");
                    }
                }
            }
        }
    };

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // A null data array or camera ends in an error toast and leaves the controls in
            // preview mode.
            if (data != null && camera != null) {
                pictureTaking = true;
                // The size is logged in megabytes: for example, 3,145,728 bytes / 1024 / 1024.0f
                // gives 3.0.
                SSFLog.i(logTag, "size:" + data.length / 1024 / 1024.0f);
                Camera.Parameters parameters = camera.getParameters();
                // 关闭闪光灯
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                // The controls switch to crop mode (undo and recognise shown, shutter hidden)
                // before the image is processed.
                takingPicture = false;
                updateControls(false);
                processPhoto(data);
            } else {
                ToastUtils.showToast("系统相机异常");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_text, container, false);
        // Views must be bound before initViews, which touches several of them.
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    private void initViews() {
        /* 初始化是相机模式 */
        startRecogniseTextView.setVisibility(View.GONE);
        undoImageView.setVisibility(View.GONE);
        undoImageView.setTag(false);
        cropImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on the crop view hides the scan hint. Returning false lets the
                // crop view still handle the touch for dragging the crop frame.
                if (scanHintTextView.getVisibility() == View.VISIBLE) {
                    scanHintTextView.setVisibility(View.GONE);
                }
                return false;
            }
        });
        cropImageView.setCropMode(CropImageView.CropMode.FREE); // 模式设置为自由模式
    }

    public void openCamera() {
        // The camera comes from the host activity; any other host leaves camera unchanged, and a
        // null camera only produces a toast.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainScanActivity) {
            MainScanActivity mainScanActivity = (MainScanActivity) activity;
            camera = mainScanActivity.getCamera();
        } else if (activity instanceof OcrActivity) {
            OcrActivity ocrActivity = (OcrActivity) activity;
            camera = ocrActivity.getCamera();
        }

        if (camera != null) {
            try {
                CameraOperationHelper.getCameraWidth(getActivity());
                CameraOperationHelper.getCameraHeight(getActivity());
                // The preview is sized to the full screen width and to the height from
                // CameraOperationHelper.getScaledHeight, then placed in frameLayout.
                CameraPreview cp = new CameraPreview(getActivity(), camera);
                int screenWidth = DisplayUtil.getScreenWidth(getActivity());
                int screenHeight = CameraOperationHelper.getScaledHeight(getActivity());
                cp.setLayoutParams(new android.widget.FrameLayout.LayoutParams(screenWidth, screenHeight));

                frameLayout.addView(cp);
                // Any touch on the preview area asks for a focus, and a failure there is only
                // logged. Returning false leaves the event unconsumed.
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
                e.printStackTrace();
                // If building the preview fails, the camera is released here and the field is
                // cleared, so later clicks see no camera.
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

    //启动预览
    private void startPreview() {
        if (camera != null) {
            // Focus mode auto, unlocked white balance and zoom 0 reset the camera each time the
            // screen returns from crop mode to preview.
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                params.setAutoWhiteBalanceLock(false);
            }
            params.setZoom(0);
            camera.setParameters(params);

            try {
                camera.startPreview();
                // Starting autofocus here begins the repeating focus loop driven by
                // autoFocusCallback.
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                if (camera != null) {
                    camera.release();
                    camera = null;
                    ToastUtils.showToast("相机不可用");
                }
            }
        }
    }

    /**
     * 释放相机
     */
    public void releaseCamera() {
        // Removing the views, clearing callbacks and stopping the preview only detach the camera:
        // on success the reference is dropped without release(), and release() runs only when one
        // of these steps throws.
        if (camera != null) {
            try {
                frameLayout.removeAllViews();
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                camera.cancelAutoFocus();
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

    /**
     * Passing true shows the camera controls (shutter only). Passing false shows the crop
     * controls: undo, recognise and the scan hint.
     */
    private void updateControls(boolean previewing) {
        if (previewing) {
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

    /**
     * A String value becomes a plain form field. Any other value is cast to File and sent as an
     * image part under its file name, so passing another type throws ClassCastException.
     */
    private MultipartBody.Part createPart(String name, Object value) {
        MultipartBody.Part part;
        if (value instanceof String) {
            part = MultipartBody.Part.createFormData(name, (String) value);
        } else {
            File f = (File) value;
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), f);
            part = MultipartBody.Part.createFormData(name, f.getName(), body);
        }
        return part;
    }

    /**
     * The dialog is reused from processPhoto and gets a new message; both compressor callbacks
     * dismiss it. Only a successful compression decodes the result into cropImageView, so the
     * cropper stays empty on error.
     */
    private void compressAndCrop(final ProgressDialog progressDialog, String path) {
        progressDialog.setMessage("图片处理中...");
        progressDialog.show();
        File file = new File(path);

        ImageCompressor.with(getActivity())
            .quality(ImageCompressor.THIRD_GEAR)
            .load(file)
            .setCompressListener(new CompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    try {
                        progressDialog.dismiss();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        cropImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        progressDialog.dismiss();
                        ToastUtils.showToast("图片处理失败"+e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).launch();
    }

    /** 切换成Crop模式 */
    private void prepareCrop() {
        // Crop mode hides the live preview with INVISIBLE and sets the undo tag to true.
        hideTakeHint();
        frameLayout.setVisibility(View.INVISIBLE);
        undoImageView.setTag(true);
    }

    /** 隐藏拍照提示 */
    private void hideTakeHint() {
        if (takeHintTextView.getVisibility() == View.VISIBLE) {
            takeHintTextView.setVisibility(View.GONE);
        }
    }

    /* 异步上传图片进行文字识别 */
    private void recogniseText(MultipartBody.Part deviceType, MultipartBody.Part body) {
        // The dialog is dismissed both on completion and on error. A successful response goes
        // through handleResult, which opens OcrResultActivity with request code 1.
        final ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage("文字识别中");
        dialog.show();

        ApiClient.getInstance().ocr(deviceType, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    dialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast("图片识别失败：" + e.getMessage());
                    dialog.dismiss();
                }

                @Override
                public void onNext(Object result) {
                    // The response is cast to HttpResult with no type check, and its payload is
                    // treated as an OcrResult.
                    handleResult((HttpResult) result);
                }

                public void handleResult(HttpResult<OcrResult> result) {
                    OcrResult orc = result.getResult();
                    // ocrResult is set only by a previous OK return from the result screen. When
                    // present, ids are joined with a comma and text is concatenated: a stored id
                    // "a" and a new id "b" give "a,b". Without a stored result, the new result is
                    // used as is.
                    if (ocrResult != null) {
                        String ocrRecordId1 = ocrResult.getOcrRecordId();
                        String wordsResult1 = ocrResult.getWordsResult();
                        String ocrRecordId2 = orc.getOcrRecordId();
                        String wordsResult2 = orc.getWordsResult();
                        // 拼接两次的ocrRecordId, 和 wordsResult
                        orc.setOcrRecordId(ocrRecordId1 + "," + ocrRecordId2);
                        orc.setWordsResult(wordsResult1 + wordsResult2);
                    }

                    // A BookModel passed in the fragment arguments under "BookModel" travels with
                    // the result to the next screen.
                    Bundle args = getArguments();
                    if (args != null) {
                        BookModel bookModel = (BookModel) args.getSerializable("BookModel");
                        orc.setBookModel(bookModel);
                    }

                    Intent intent = new Intent(mActivity, OcrResultActivity.class);
                    intent.putExtra("OcrResult", orc);
                    startActivityForResult(intent, 1);
                }
            });
    }

    private void processPhoto(byte[] data) {
        // Entering crop mode first hides the live preview before the captured image is decoded
        // into the crop view.
        prepareCrop();

        if (cropImageView.getVisibility() != View.VISIBLE) {
            cropImageView.setVisibility(View.VISIBLE);
        }

        SSFLog.i(logTag, "data no process:" + data.length / 1024 + "k");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image bounds, so the sample size can be computed without
        // allocating the full bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        SSFLog.i(logTag, "原本图片大小options:" + options.outWidth + " x " + options.outHeight);

        /* 计算option.inSampleSize 大小 */
        options.inSampleSize = calculateInSampleSize(frameLayout, options);
        SSFLog.i(logTag, "options.inSampleSize:" + options.inSampleSize);

        /* 
         * 问题：通过 inSampleSize参数可以创建比View大的Bitmap
         * */
        options.inJustDecodeBounds = false;
        // The second decode uses the computed sample size. It keeps each side at about twice the
        // preview area or less, which can still be larger than the view.
        Bitmap orientedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        /* 旋转图片 */
        Matrix matrix = new Matrix();
        // A 90-degree rotation turns the landscape sensor frame upright. createBitmap returns a
        // new bitmap, so the decoded one is recycled after it.
        matrix.preRotate(90);
        Bitmap adjustedBitmap = Bitmap.createBitmap(orientedBitmap, 0, 0, orientedBitmap.getWidth(), orientedBitmap.getHeight(), matrix, true);
        SSFLog.i(logTag, "翻转后图片宽长：" +
            adjustedBitmap.getWidth() + " x " + adjustedBitmap.getHeight());

        if (orientedBitmap != null) {
            orientedBitmap.recycle();
        }

        // ProgressDialog.show already displays the dialog; the same dialog is passed on so that
        // compressAndCrop can change its message and dismiss it.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null,
            getString(R.string.image_processing));
        progressDialog.show();

        /* 压缩图片 */
        String path = FileUtils.saveImage(getActivity(), "temptFile.jpg", adjustedBitmap);
        compressAndCrop(progressDialog, path);
    }

    /*
     * 获得图片inSampleSize
     *
     * 注意&坑位：options.outWidth,options.outHeight 是原図大小
     * 而: 通过 options.inSampleSize 可以创建比控件更大的Bitmap.
     * */
    public int calculateInSampleSize(View fitView, BitmapFactory.Options options) {
        // The width and height come from the bounds-only decode, so they describe the full-size
        // photo.
        final int rawWidth = options.outWidth;
        final int rawHeight = options.outHeight;

        // The target is twice the view size on each side, leaving room to crop and zoom. A view
        // that has not been measured gives 0, and the float division then yields Infinity, which
        // the int cast turns into Integer.MAX_VALUE.
        final int reqWidth = fitView.getWidth() * 2; // 双倍空间
        final int reqHeight = fitView.getHeight() * 2;

        SSFLog.i(logTag, "( " + rawWidth + " x " + rawHeight + " )");
        SSFLog.i(logTag, "( " + (reqWidth) + " x " + (reqHeight) + " )");

        // 图片会旋转90度，所以宽对应高、高对应宽
        final int newStepWidth = (int) Math.ceil((float) rawWidth / (float) reqHeight);
        final int newStepHeight = (int) Math.ceil((float) rawHeight / (float) reqWidth);

        return Math.max(newStepWidth, newStepHeight);
    }

    @OnClick({R.id.takePhotoImageView, R.id.undoImageView, R.id.startRecogniseTextView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.undoImageView:
                setTDEvent("A11010200");
                // Undo works only while the recognise button is visible, that is in crop mode. It
                // hides the cropper, shows the preview again, clears the crop tag and restarts the
                // preview.
                if (startRecogniseTextView.getVisibility() == View.VISIBLE) {
                    cropImageView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    undoImageView.setTag(false);
                    updateControls(true);
                    if (camera != null) {
                        startPreview();
                    }
                }
                break;
            case R.id.takePhotoImageView:
                setTDEvent("A11000000");
                // The shutter is refused with a toast when no camera is held or while
                // takingPicture is set. An exception from takePicture is caught and shown as a
                // toast.
                if (camera == null) {
                    ToastUtils.showToast("相机资源不可用");
                    return;
                }
                if (takingPicture) {
                    ToastUtils.showToast("正在拍照识别中，请稍后");
                    return;
                }
                try {
                    camera.takePicture(null, null, pictureCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("相机状态异常，拍照失败");
                }
                break;
            case R.id.startRecogniseTextView:
                // The current crop is saved to a temporary file and uploaded together with a form
                // field deviceType=android.
                Bitmap croppedImage = cropImageView.getCroppedBitmap();
                String path = FileUtils.saveImage(mActivity, "tempImg.jpg", croppedImage);
                File fileFront = new File(path);
                MultipartBody.Part deviceType = createPart("deviceType", "android");
                MultipartBody.Part body = createPart("img", fileFront);
                recogniseText(deviceType, body);
                setTDEvent("A11010100");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and requestCode is not checked. The returned OcrResult is
        // stored so the next recognition is appended to it.
        switch (resultCode) {
            case Activity.RESULT_OK:
                ocrResult = (OcrResult) data.getSerializableExtra("OcrResult");
                // If the crop controls are still showing, the screen returns to camera mode and
                // restarts the preview, as undo does.
                if (startRecogniseTextView.getVisibility() == View.VISIBLE) {
                    cropImageView.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    undoImageView.setTag(false);
                    updateControls(true);
                    // 重新开始预览
                    if (camera != null) {
                        startPreview();
                    }
                }
                break;
            default:
                break;
        }
    }
}
