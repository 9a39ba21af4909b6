/*
 * Scans any barcode or QR code and acts on it: an ISBN is either returned to the caller or looked
 * up and shown, and a link is routed by its query to a user's home, a login confirmation, a book
 * page or a web view. Frames flow from previewCallback to decodeFrame, which decodes on an IO
 * thread and emits a code once it has been seen twice in a row; onNext on the main thread picks
 * the route. The camera is opened in onResume and released in onPause, and the flags scanning and
 * fetchingBook keep frames from being decoded while work is pending. The Intent extras PageType
 * and SCAN_MODES choose what happens to an ISBN and which symbol types are read.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.CommonWebViewActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ScanActivity2;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.personal.LoginConfirmActivity;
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

/*此类用于扫描*/
public class ScanBookAndStudyActivity extends BaseActivity {
    //此变量用此页面的类型，进入APP首页的普通扫码，还是扫码添加读书页面
    private int pageType = 2;

    @BindView(R.id.backImageView) ImageView backImageView;
    @BindView(R.id.flashImageView) ImageView flashImageView;
    @BindView(R.id.frameLayout) FrameLayout frameLayout;

    /**
     * Null whenever no preview is running; startCamera checks it, and autoFocusRunnable stops
     * refocusing once it is null.
     */
    private Camera camera;
    private ImageScanner imageScanner;
    private Image zbarImage;

    private boolean flashOn = false;
    /**
     * Holds at most the one most recently decoded code, for isSameCodeTwice.
     */
    private ArrayList<String> scannedCodes = new ArrayList<>();
    /**
     * Set only when an ISBN is sent to the server; a failed lookup clears it, while a successful
     * one closes the screen.
     */
    private boolean fetchingBook = false;
    /**
     * True while one frame is being decoded, so frames that arrive meanwhile are dropped.
     */
    private boolean scanning = false;
    private long lastScanTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_bottom);
        setContentView(R.layout.activity_scan_book_study);
        ButterKnife.bind(this);

        // 1 means return the scanned ISBN to the caller; any other value, including the default 2,
        // looks the book up and opens its detail page.
        pageType = getIntent().getIntExtra("PageType", 2);

        initScanner();
    }


    @Override
    protected void onResume() {
        super.onResume();

        startCamera();
    }

    /**
     * Applies density 3 to all types, then, if the caller passed SCAN_MODES, switches every type
     * off and re-enables only the listed ZBar symbol types. Without that extra the ENABLE settings
     * are left untouched.
     */
    public void initScanner() {
        imageScanner = new ImageScanner();
        imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
        int[] codeTypes = getIntent().getIntArrayExtra("SCAN_MODES");

        if (codeTypes != null) {
            // Must come before the loop: switching everything off first turns the list into an
            // allow-list.
            imageScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);

            for (int codeType : codeTypes) {
                imageScanner.setConfig(codeType, Config.ENABLE, 1);
            }

        }

    }

    /**
     * Each finished focus pass schedules another one second later, so after the first touch the
     * camera keeps refocusing about once a second.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    /**
     * Checks camera first, so the refocus loop ends once stopCamera has set camera to null.
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    /* 新建一个Handler主要是为了自动对焦 */
    Handler handler = new Handler() {
        // Has no messages to handle; it is used only to post autoFocusRunnable with a delay on the
        // main thread.
        @Override
        public void handleMessage(Message message) {

        }

    };

    /**
     * Opens the camera only if none is held, sizes zbarImage to the preview, attaches
     * previewCallback and adds a preview view that spans the screen width.
     */
    private void startCamera() {
        if (camera == null) {
            try {
                //相机访问访问
                camera = CameraOperationHelper.getCameraInstance();

                if (camera != null) {
                    //全屏预览
                    CameraOperationHelper.setFullScreenPreviewSize(mContext);
                    // Read after setFullScreenPreviewSize so the ZBar image matches the frames
                    // that will arrive.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    zbarImage = new Image(size.width, size.height, "Y800");
                    camera.setPreviewCallback(previewCallback);

                    CameraPreview previewView = new CameraPreview(mContext, camera);
                    int width = DisplayUtil.getScreenWidth(mContext);
                    int height = CameraOperationHelper.getScaledHeight(mContext);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                    previewView.setLayoutParams(lp);

                    frameLayout.addView(previewView);
                    frameLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A touch starts focusing, which the callback above then repeats every
                            // second; false leaves the touch unconsumed.
                            camera.autoFocus(autoFocusCallback);
                            return false;
                        }
                    });

                } else {
                    ToastUtils.showToast("相机不可用");
                }
            } catch (Exception e) {
                // A failed open releases a camera that was opened and clears it so the next
                // onResume can retry.
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                    ToastUtils.showToast("相机不可用");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set after super.onBackPressed, which starts the finish.
        super.onBackPressed();
        /*扫码页面退回时的动画*/
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_out_from_bottom);
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Drops frames while a decode or a book lookup is pending, or within 1000 ms of
            // lastScanTime.
            if (System.currentTimeMillis() - lastScanTime < 1000
                    || fetchingBook || scanning) {
                return;
            }

            decodeFrame(data);
        }
    };

    /**
     * Decodes one frame on an IO thread; any symbol type counts once it is seen twice in a row,
     * and the ISBN check happens later, in onNext. scanning is set before subscribing so a second
     * frame cannot start a decode in the meantime.
     */
    private void decodeFrame(byte[] data) {
        scanning = true;
        Observable.unsafeCreate(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                zbarImage.setData(data);
                // Returns the number of symbols found; 0 leads straight to an empty result.
                int result = imageScanner.scanImage(zbarImage);

                if (result != 0) {
                    SymbolSet symbolSet = imageScanner.getResults();

                    for (Symbol symbol : symbolSet) {
                        String msg = symbol.getData();
                        // Every decoded symbol goes through the check, so a different code in a
                        // later frame replaces the stored one.
                        boolean sameCodeTwice = isSameCodeTwice(msg);

                        if (sameCodeTwice) {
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
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        scanning = true;
                    }

                    @Override
                    public void onCompleted() {
                        scanning = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        scanning = false;
                    }

                    // Routes the code on the main thread. Example: with pageType 1 an ISBN goes
                    // back to the caller under "Isbn" and the screen closes; with pageType 2
                    // fetchingBook is set first so no new frame is decoded while the lookup runs.
                    // Anything that is not an ISBN goes to handleScanResult.
                    @Override
                    public void onNext(String value) {
                        if (RegularValidateUtils.isIsbn(value)) {
                            if (pageType == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("Isbn", value);
                                setResult(RESULT_OK, intent);
                                onBackPressed();
                            } else {
                                fetchingBook = true;
                                requestBookByIsbn(value);
                            }

                        } else {
                            handleScanResult(value);
                        }
                    }
                });

    }

    /**
     * Returns true only on the second consecutive decode of the same code; a different code
     * replaces the stored one and returns false. Example: codes A, B, B give false, false, true.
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
     * Accepts only links whose scheme contains "http", so both http and https pass, and whose host
     * passes ScanActivity2.isBrandHost, then dispatches on the type query parameter. Each failed
     * check shows a toast and stops.
     */
    private void handleScanResult(String result) {
        // An empty code, such as the empty string decodeFrame emits when nothing is accepted, ends
        // here.
        if (TextUtils.isEmpty(result)) return;

        Uri uri = Uri.parse(result);
        if (uri == null) {
            Toast.makeText(this, "无法识别链接", Toast.LENGTH_SHORT).show();
            return;
        }

        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || !scheme.contains("http")) {
            ToastUtils.showToast("无法识别");
            return;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !ScanActivity2.isBrandHost(host)) {
            ToastUtils.showToast(R.string.sacn_no_book_room_url);
            return;
        }

        // A missing type becomes "" so the switch on a String cannot throw on null and falls to
        // default.
        String type = uri.getQueryParameter("type");
        switch (type != null ? type : "") {
            // Needs uid. Example: a link with type=bookroom and uid=42 opens that user's home page
            // with UserId 42.
            case "bookroom":
                String userId = uri.getQueryParameter("uid");
                if (TextUtils.isEmpty(userId)) {
                    ToastUtils.showToast(R.string.scan_is_not_bookroom);
                    break;
                }
                openOthersHome(userId);
                break;

            // The k parameter is passed as the extra K to LoginConfirmActivity and this screen
            // finishes; with no k the code is ignored without a message.
            case "login":
                String tempToken = uri.getQueryParameter("k");
                if (!TextUtils.isEmpty(tempToken)) {
                    Intent intent = new Intent(mContext, LoginConfirmActivity.class);
                    intent.putExtra("K", tempToken);
                    startActivity(intent);
                    finish();
                }
                break;

            // Needs bid, which goes straight to the detail page without a server call.
            case "book":
                String bookId = uri.getQueryParameter("bid");
                if (TextUtils.isEmpty(bookId)) {
                    ToastUtils.showToast(R.string.scan_is_not_book);
                    break;
                }
                openBookDetail(bookId);
                break;

            // Any other type on an accepted host, or no type at all, opens the full scanned text
            // in the in-app web view.
            default:
                openWebPage(result);
        }

    }

    /**
     * Resolves an ISBN to a book through the server and opens its detail page by bid.
     */
    private void requestBookByIsbn(String isbn) {
        Observable<HttpResult<BookModel>> observable = ApiServiceHolder.getService().scanBook(isbn);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<BookModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag lets frames be decoded again while the error popup is
                        // shown over the preview.
                        fetchingBook = false;
                        mUpdatePopupWindow.showNoIcon(frameLayout, e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BookModel> response) {
                        // Success opens the detail page and closes this screen, so fetchingBook is
                        // not cleared here.
                        BookModel bookModel = response.getResult();
                        openBookDetail(bookModel.getBid());
                    }

                });
    }

    /**
     * Each open helper starts the target screen and then closes the scanner through onBackPressed,
     * which also applies the exit animation.
     */
    private void openBookDetail(String bid) {
        Intent intent = new Intent(mContext, BookDetailActivity.class);
        intent.putExtra("bid", bid);
        startActivity(intent);
        onBackPressed();
    }

    private void openWebPage(String result) {
        Intent intent = new Intent(mContext, CommonWebViewActivity.class);
        intent.putExtra("Url", result);
        startActivity(intent);
        onBackPressed();
    }

    private void openOthersHome(String userId) {
        Intent intent = new Intent(mContext, OthersHomeActivity.class);
        intent.putExtra("UserId", userId);
        startActivity(intent);
        onBackPressed();
    }

    /**
     * Removes the preview, stops frame delivery before stopping the preview, then releases the
     * camera. A null camera makes the call do nothing, so the second call from onDestroy after
     * onPause has no effect.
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
                // If a step throws, the camera is released directly so it is not left held.
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause; onResume reopens it.
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopCamera();
    }

    @OnClick({R.id.backImageView, R.id.flashImageView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            case R.id.flashImageView:
                // The flag drives both the torch and the icon's selected state, so the two stay in
                // step.
                flashOn = !flashOn;
                CameraOperationHelper.openFlash(flashOn);
                flashImageView.setSelected(flashOn);
                break;
        }
    }
}
