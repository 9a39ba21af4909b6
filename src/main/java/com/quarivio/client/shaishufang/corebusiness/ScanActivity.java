/*
 * Scans a book barcode with the camera and hands the matching book back to the calling screen as a
 * result. Camera preview frames arrive in previewCallback, which throttles them and passes one at
 * a time to decodeFrame. decodeFrame runs the ZBar decode on an IO thread and observes the result
 * on the main thread. An ISBN only counts once isSameCodeTwice has seen it in two decodes in a
 * row; requestBookInfo then asks the server for the book, puts a BookModel into the result Intent
 * and closes the screen. The flags scanning and requestingBook and the time lastScanTime decide
 * which frames get decoded.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.ScannedBook;
import com.quarivio.client.shaishufang.scan.SoundPlayer;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;

import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 此类用于扫描获取图书信息
 */

public class ScanActivity extends BaseActivity {

    /**
     * Held only between startCamera and stopCamera; null means no preview is running, and that is
     * what lets startCamera build a new one on the next onResume.
     */
    private Camera camera;
    private ImageScanner imageScanner;
    /**
     * Reused for every frame; its size is taken from the preview size so the frame bytes fit it.
     */
    private Image zbarImage;

    @BindView(R.id.backImageView) ImageView backImageView;
    @BindView(R.id.flashImageView) ImageView flashImageView;
    @BindView(R.id.toolbar) RelativeLayout toolbar;
    @BindView(R.id.frameLayout) FrameLayout frameLayout;

    /**
     * Mirrors the torch state set through CameraOperationHelper; it starts false on every new
     * activity.
     */
    private boolean flashOn = false;
    /**
     * Holds at most one code, the last one decoded, so isSameCodeTwice can compare the next decode
     * against it.
     */
    private ArrayList<String> scannedCodes = new ArrayList<>();
    /**
     * True while the ISBN lookup is in flight; previewCallback drops every frame until it clears.
     */
    private boolean requestingBook = false;
    /**
     * True while a frame is being decoded, so only one decode runs at a time.
     */
    private boolean scanning = false;
    /**
     * Time in ms when the last lookup ended; frames within 1000 ms of it are ignored.
     */
    private long lastScanTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide animation for entering; the same pair is applied again on exit in onBackPressed.
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_bottom);
        setContentView(R.layout.activity_scan);
        ButterKnife.bind(this);

        // Loads the beep that the book request's onCompleted plays; it is released in onDestroy.
        SoundPlayer.load(mContext);
        initScanner();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the camera each time the screen returns; stopCamera in onStop has set camera to
        // null, so startCamera builds a fresh preview instead of skipping.
        startCamera();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // The camera is kept through onPause and released only here, once the screen is no longer
        // visible.
        stopCamera();
    }

    /**
     * Only logs the focus result; focusing is triggered by touching the preview in startCamera.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            SSFLog.e("===", "autoFocus");
        }
    };

    /**
     * Called for every preview frame. Example: if the last lookup ended at 5000 ms, a frame at
     * 5600 ms is dropped and one at 6000 ms is decoded, since 6000 - 5000 is not below 1000.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (System.currentTimeMillis() - lastScanTime < 1000
                    || requestingBook || scanning) {
                return;
            }

            decodeFrame(data);
        }
    };

    /**
     * Decodes one frame off the main thread and emits the accepted ISBN, or an empty string when
     * none is accepted. Setting scanning here, before subscribing, closes the gap in which the
     * next frame could start a second decode.
     */
    private void decodeFrame(byte[] data) {
        scanning = true;
        Observable.unsafeCreate(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The bytes go in as Y800 (8-bit gray); the camera's default NV21 frame begins
                // with its full-size luminance plane, which is the part ZBar reads.
                zbarImage.setData(data);
                int result = imageScanner.scanImage(zbarImage);

                // scanImage returns the number of symbols found; 0 means nothing was decoded.
                if (result != 0) {
                    SymbolSet symbolSet = imageScanner.getResults();
                    for (Symbol symbol : symbolSet) {
                        String msg = symbol.getData();
                        boolean validBookCode = RegularValidateUtils.isIsbn(msg);
                        // Called for every decoded symbol, ISBN or not, so any other code replaces
                        // the stored one and restarts the two-in-a-row count.
                        boolean sameCodeTwice = isSameCodeTwice(msg);

                        // Both must hold: an ISBN seen for the first time is only stored, not
                        // emitted.
                        if (validBookCode && sameCodeTwice) {
                            SSFLog.e("===", msg);
                            subscriber.onNext(msg);
                            subscriber.onCompleted();
                            break;
                        }
                    }
                    subscriber.onNext("");
                    subscriber.onCompleted();

                } else {
                    subscriber.onNext("");
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        scanning = true;
                    }

                    @Override
                    public void onNext(String s) {
                        // Empty means no ISBN was accepted in this frame, so nothing is requested.
                        if (!TextUtils.isEmpty(s)) {
                            requestBookInfo(s);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Clearing the flag lets the next frame that passes previewCallback be
                        // decoded.
                        scanning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        scanning = false;
                    }
                });

    }

    /**
     * Accepts a code only on its second consecutive decode. Example: decodes A, A give false then
     * true; A, B, B give false, false, true, because B replaces A in the list. The list is not
     * emptied after a match, so A keeps returning true while it is the stored code.
     */
    private boolean isSameCodeTwice(String msg) {
        boolean sameCodeTwice = false;
        if (scannedCodes.size() == 0) {
            scannedCodes.add(msg);
        } else if (scannedCodes.size() == 1) {
            if (msg.equals(scannedCodes.get(0))) {
                sameCodeTwice = true;
            } else {
                scannedCodes.clear();
                scannedCodes.add(msg);
            }
        }
        return sameCodeTwice;
    }

    /**
     * Opens the camera only if none is held, sizes the ZBar image to the preview, hooks up the
     * frame callback and adds a preview view that spans the screen width.
     */
    public void startCamera() {
        if (camera == null) {
            try {
                //相机访问访问
                camera = CameraOperationHelper.getCameraInstance();

                if (camera != null) {
                    //全屏预览
                    CameraOperationHelper.setFullScreenPreviewSize(mContext);
                    // Read after setFullScreenPreviewSize so zbarImage matches the size of the
                    // frames that will actually arrive.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    zbarImage = new Image(size.width, size.height, "Y800");
                    camera.setPreviewCallback(previewCallback);

                    // Width is the screen width and height comes from
                    // CameraOperationHelper.getScaledHeight; the view is removed again in
                    // stopCamera.
                    CameraPreview previewView = new CameraPreview(mContext, camera);
                    int width = DisplayUtil.getScreenWidth(mContext);
                    int height = CameraOperationHelper.getScaledHeight(mContext);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                    previewView.setLayoutParams(lp);

                    frameLayout.addView(previewView);
                    // Every touch on the preview requests a focus pass; returning false leaves the
                    // event unconsumed.
                    frameLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            camera.autoFocus(autoFocusCallback);
                            return false;
                        }
                    });

                } else {
                    ToastUtils.showToast("相机不可用");
                }
            } catch (Exception e) {
                // On failure a camera that was opened is released and set to null so the next
                // onResume tries again.
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                    ToastUtils.showToast("相机不可用");
                }
            }
        }
    }

    /**
     * Undoes startCamera: the preview view goes first, then the frame callback is cleared so no
     * more frames reach decodeFrame, then the display and preview stop and the camera is released.
     * Setting camera to null is what allows startCamera to run again.
     */
    public void stopCamera() {
        if (camera != null) {
            try {
                frameLayout.removeAllViews();
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                CameraOperationHelper.releaseCamera();
                camera = null;
            } catch (Exception e) {
                // If any step throws, the camera is released directly so it is not left held.
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    /**
     * Symbol.NONE applies the setting to every symbol type; a density of 3 makes ZBar scan every
     * third pixel row and column, trading some accuracy for speed.
     */
    public void initScanner() {
        imageScanner = new ImageScanner();
        imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Looks up the scanned ISBN on the server. requestingBook stays true until onCompleted or
     * onError, so frames keep being dropped for the whole round trip.
     */
    private void requestBookInfo(String msg) {
        SSFLog.e("===bookmsg get", msg);
        requestingBook = true;
        Observable<HttpResult<ScannedBook>> observable = ApiServiceHolder.getService().scanIsbn(msg);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ScannedBook>>() {
                    @Override
                    public void onNext(HttpResult<ScannedBook> response) {
                        returnBookResult(response);
                    }

                    // Copies bid, ISBN, name, image and author into a BookModel and returns it
                    // under the key "BookModel" with RESULT_OK; onBackPressed then closes the
                    // screen so the caller receives it.
                    private void returnBookResult(HttpResult<ScannedBook> response) {
                        ScannedBook scannedBook = response.getResult();
                        BookModel book = new BookModel();
                        book.setBid(scannedBook.getBid());
                        book.setIsbn(scannedBook.getIsbn());
                        book.setName(scannedBook.getName());
                        book.setImg(scannedBook.getImg());
                        book.setAuthor(scannedBook.getAuthor());

                        Intent data = new Intent();
                        data.putExtra("BookModel", book);
                        setResult(RESULT_OK, data);
                        onBackPressed();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onNext; the beep and the new lastScanTime start the
                        // one-second pause before another frame is decoded.
                        SoundPlayer.play();
                        requestingBook = false;
                        lastScanTime = System.currentTimeMillis();
                        SSFLog.e("===bookmsg got", "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is shown and scanning resumes after the same
                        // one-second pause.
                        ToastUtils.showToast(e);
                        requestingBook = false;
                        lastScanTime = System.currentTimeMillis();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Applies the slide animation for leaving, set before super.onBackPressed closes the
        // screen.
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_bottom);
        SSFLog.e("===time back press", System.currentTimeMillis() + "");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the sound loaded in onCreate.
        SoundPlayer.release();
    }

    @OnClick({R.id.backImageView, R.id.flashImageView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.flashImageView:
                // The toggled flag drives both the torch and the icon's selected state, so the two
                // stay in step.
                flashOn = !flashOn;
                CameraOperationHelper.openFlash(flashOn);
                flashImageView.setSelected(flashOn);
                break;
        }
    }
}
