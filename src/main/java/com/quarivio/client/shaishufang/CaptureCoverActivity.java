/*
 * Lets the user photograph a cover through a live camera preview and returns the saved image to
 * the caller. onResume opens the camera and starts the preview, and onPause releases it. The take
 * button captures a JPEG, which pictureCallback downsamples, turns upright, stretches to screen
 * size and crops to a centred rectangle the size of the frame drawable before saving it to
 * MediaStore. The previewActive flag, shared by the buttons, the capture callback and the
 * autofocus loop, allows capture only while the preview runs and confirmation only after a
 * capture.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.util.PicUtil;

public class CaptureCoverActivity extends BaseActivity implements Camera.PreviewCallback {
    private Camera camera;
    /**
     * True while the live preview runs; cleared when a picture is requested or the activity
     * pauses, and set again by retake or onResume.
     */
    private boolean previewActive = true;
    private CameraPreview previewCover;
    /**
     * Holds the string returned by MediaStore for the last capture; retake resets it to "" so
     * confirmCover refuses until a new image is saved.
     */
    private String coverImagePath;

    private View okButton;
    private View retakeButton;
    private View takeButton;
    private ImageView coverFrameView;
    private View progressView;
    public boolean hasCamera(){
        // FEATURE_CAMERA reports a back-facing camera, which is what Camera.open() in onResume
        // opens.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void cancelCapture(){
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public void confirmCover(){
        // Returns without a result while the preview is live or when saving produced no path, so
        // the user must capture first.
        if(coverImagePath==null || coverImagePath.equals("") || previewActive){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("shaishufang.takeCoverImagePath", coverImagePath);
        // Result code 10 and the extra key are what the caller reads to get the saved image.
        setResult(10, intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!hasCamera()){
            cancelCapture();
            return;
        }
        setContentView(R.layout.capture_cover);
        previewCover = (CameraPreview)findViewById(R.id.random_bg_txtview);
        previewCover.init(this,this,autoFocusCallback);

        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(okClickListener);
        retakeButton = findViewById(R.id.btnRetake);
        retakeButton.setOnClickListener(retakeClickListener);
        takeButton = findViewById(R.id.btnTake);
        takeButton.setOnClickListener(takeClickListener);
        // focusHandler is static, so each onCreate replaces the handler the autofocus loop posts
        // to.
        focusHandler = new Handler();
        coverFrameView = (ImageView) findViewById(R.id.icon_search_close_icon);
        progressView = findViewById(R.id.pb);
        progressView.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Open and configure the camera
        try{
            // Camera.open() throws a RuntimeException when the camera is busy or unavailable; both
            // that and a null return end the activity as cancelled.
            camera = Camera.open();
        }catch(RuntimeException ex){
            camera = null;
        }
        if(camera==null){
            cancelCapture();
        }else{
            previewCover.setCamera(camera);
            previewCover.startPreview();
            previewActive = true;
        }
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Called for each frame previewed
    }
    private View.OnClickListener takeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(camera!=null && previewActive){
                progressView.setVisibility(View.VISIBLE);
                // Only the JPEG callback is given. The flag is cleared at once so further taps are
                // ignored while the capture is pending, and the camera stops its preview after
                // takePicture.
                camera.takePicture(null, null,pictureCallback);
                previewActive = false;
            }
        }
    };
    private View.OnClickListener retakeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(camera!=null && !previewActive){
                previewActive = true;
                // Clearing the path first stops a confirm from returning the discarded image.
                coverImagePath = "";
                coverFrameView.setImageResource(R.mipmap.set_cover_frame);
                try{
                    // The preview must be restarted by hand after takePicture; any failure is
                    // ignored and the screen stays frozen.
                    camera.startPreview();
                }catch(Exception ex){

                }

            }
        }
    };
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        /**
         * Called when image data is available after a picture is taken.
         *
         * @param data   a byte array of the picture data
         * @param camera the Camera service object
         */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try{
                int screenWidth = PicUtil.getScreenWidth(CaptureCoverActivity.this, true);
                // The second call, with false, supplies the value treated as the screen height in
                // all the maths below.
                int screenHeight =PicUtil.getScreenWidth(CaptureCoverActivity.this, false);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeByteArray(data, 0, data.length,opts);
                Bitmap  temp = null;
                try{
                    // A full decode here only checks that the data is a readable image; on failure
                    // the method returns, leaving the path unset and the spinner visible.
                    temp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if(temp==null){
                        return ;
                    }
                }catch(Exception exx){
                    return ;
                }
                // A landscape image will be rotated below, so its sides are compared with the
                // swapped screen sides. With 4000x3000 data on a 1080x1920 screen, 3000 > 2160 and
                // 4000 > 3840, so ww = 4000/1920 = 2 and hh = 3000/1080 = 2, giving inSampleSize
                // 2. The smaller quotient keeps the decoded image at least screen-sized.
                if (opts.outWidth > opts.outHeight)
                {
                    if (opts.outHeight > (screenWidth * 2)
                            && opts.outWidth > (screenHeight * 2))
                    {
                        int ww = opts.outWidth / screenHeight;
                        int hh = opts.outHeight / screenWidth;
                        if (ww < hh)
                        {
                            opts.inSampleSize = ww;
                        }
                        else
                        {
                            opts.inSampleSize = hh;
                        }
                    }
                }
                else
                {
                    // Portrait images are compared side for side; anything not over twice the
                    // screen in both sides decodes at full size.
                    if (opts.outWidth > (screenWidth * 2)
                            && opts.outHeight > (screenHeight * 2))
                    {
                        int ww = opts.outWidth / screenWidth;
                        int hh = opts.outHeight / screenHeight;
                        if (ww < hh)
                        {
                            opts.inSampleSize = ww;
                        }
                        else
                        {
                            opts.inSampleSize = hh;
                        }
                    }
                }

                opts.inJustDecodeBounds = false;
                temp = BitmapFactory.decodeByteArray(data, 0, data.length,opts);
                // Landscape results are rotated 90 degrees so the stored cover is always portrait.
                if(temp.getWidth()>temp.getHeight()){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(),
                            matrix, false);
                }

                // Stretches to exactly the screen size, ignoring aspect ratio, so the crop offsets
                // below are in screen pixels.
                Bitmap newTemp = Bitmap.createScaledBitmap(temp, screenWidth, screenHeight,true);
                //剪切图片
                int screenDefaultWidth = screenWidth;
                int screenDefaultHeight = screenHeight;
                Bitmap cover = BitmapFactory.decodeResource(getResources(),R.mipmap.set_cover_frame);
                int coverWidth = cover.getWidth();
                int coverHeight = cover.getHeight();
                // Crops a frame-sized rectangle from the centre. For a 1080x1920 screen and a
                // 600x800 frame, x = 540 - 300 = 240 and y = 960 - 400 = 560. A frame larger than
                // the screen makes createBitmap throw, which the outer catch swallows.
                Bitmap btm = Bitmap.createBitmap(newTemp, screenDefaultWidth / 2
                        - coverWidth / 2, (screenDefaultHeight / 2 - coverHeight / 2), coverWidth,
                        coverHeight);
                // insertImage returns the new item's content URI as a string, or null when the
                // insert fails.
                coverImagePath =
                        MediaStore.Images.Media.insertImage(getContentResolver(), btm,
                                System.currentTimeMillis() + "_shaishufang.jpg", "shaishufang");
                // The spinner is hidden only on this success path.
                progressView.setVisibility(View.GONE);
            }catch(Exception ex){
                ex.printStackTrace();
            }

        }
    };
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            confirmCover();
        }
    };
    private static Handler focusHandler;
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        /**
         * Called when the camera auto focus completes. If the camera
         * does not support auto-focus and autoFocus is called,
         * onAutoFocus will be called immediately with a fake value of
         * <code>success</code> set to <code>true</code>.
         * <p/>
         * The auto-focus routine does not lock auto-exposure and auto-white
         * balance after it completes.
         *
         * @param success true if focus was successful, false if otherwise
         * @param camera  the Camera service object
         * @see Camera.Parameters#getFocusMode()
         * @see Camera.Parameters#getFocusAreas()
         * @see Camera.Parameters#getMeteringAreas()
         * @see Camera.Parameters#FOCUS_MODE_AUTO
         * @see Camera.Parameters#FOCUS_MODE_CONTINUOUS_PICTURE
         * @see Camera.Parameters#FOCUS_MODE_CONTINUOUS_VIDEO
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed focus schedules another attempt one second later, giving a repeating
            // loop.
            focusHandler.postDelayed(autoFocusRunnable, 1000);
        }
    };
    private Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            // The loop stops re-arming once a picture is taken or the camera is released.
            if (camera != null && previewActive) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The preview view is detached and autofocus cancelled before release, so neither
            // touches a released camera. Nulling the field makes any already posted
            // autoFocusRunnable do nothing.
            previewCover.setCamera(null);
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            previewCover.release();
            previewActive = false;
            camera = null;
        }
    }
}
