/*
 * Runs a camera preview that reads barcodes with ZBar and lets the user link a book found by ISBN
 * or picked by hand. Each preview frame is decoded on an IO thread. A code is searched on the
 * server only if it passes the ISBN check and matches the pending code from an earlier frame. The
 * searching and processing flags drop frames while a decode or a lookup is in flight. A found,
 * tapped or hand-searched book opens RelateBookPopupWindow. Confirming it either forwards the book
 * with an incoming OcrResult to NewCreateTrendActivity or returns it as this activity's result.
 * The camera opens on resume and is released on stop and destroy.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.CloseOcrEvent;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookCoverAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.RecentBooksList;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.RelateBookPopupWindow;
import com.quarivio.client.shaishufang.social.NewCreateTrendActivity;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fields marked BindView are filled by ButterKnife.bind in onCreate and must not be used before
 * that call.
 */
public class RelatedBookActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.flashImageView)
    ImageView flashImageView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.emptyTextView)
    TextView emptyTextView;
    @BindView(R.id.searchLayout)
    FrameLayout searchLayout;

    /**
     * camera is null whenever the preview is closed. startCamera and stopCamera use this as their
     * guard, so each is a no-op when called twice.
     */
    private Camera camera;

    /**
     * Set once by initScanner and reused for every frame.
     */
    private ImageScanner scanner;
    /**
     * zbarImage is rebuilt on each camera open with the current preview size. It is created before
     * the preview callback is set, so the first frame already has an image to fill.
     */
    private Image zbarImage;
    private ArrayList<BookModel> books = new ArrayList<>();
    private boolean flashOn = false;
    /**
     * scannedCodes holds at most one pending code, which confirmCode compares with the next symbol
     * it receives.
     */
    private ArrayList<String> scannedCodes = new ArrayList<>();
    /**
     * searching is true while a server lookup runs, and processing is true while a frame is being
     * decoded. Either one makes the preview callback drop frames.
     */
    private boolean searching = false;
    private boolean processing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_related_book);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy, so CloseOcrEvent can close this screen while it
        // exists.
        EventBus.getDefault().register(this);
        initViews();
        // The scanner is configured here, before onResume opens the camera, because the first
        // preview frame already calls scanFrame.
        initScanner();
        loadRecentBooks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released whenever the activity is no longer visible, and onResume opens it
        // again.
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        // Calling stopCamera again after onStop is harmless, since it returns at once when camera
        // is null.
        stopCamera();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(CloseOcrEvent ignored) {
        this.finish();
    }

    /**************** 条形码扫描 ***************/
    //自动聚焦
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The focus result is only logged, and scanning goes on either way.
            SSFLog.e("===", "autoFocus");
        }
    };

    //预览回调
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] frame, Camera camera) {
            // At most one decode or lookup runs at a time, and frames that arrive meanwhile are
            // simply discarded.
            if (searching || processing) return;
            scanFrame(frame);
        }
    };

    //图片进行解码
    private void scanFrame(final byte[] frame) {
        // processing is set at once rather than in onStart, so frames that arrive before the
        // background work is scheduled are dropped as well.
        processing = true;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                zbarImage.setData(frame);
                // scanImage returns the number of symbols found, so zero skips the loop and only
                // the empty result below is emitted.
                int result = scanner.scanImage(zbarImage);
                if (result != 0) {
                    for (Symbol symbol : scanner.getResults()) {
                        String code = symbol.getData();
                        boolean isbn = RegularValidateUtils.isIsbn(code);
                        // confirmCode runs for every symbol, including non-ISBN ones, so any
                        // decoded symbol can replace the pending code.
                        boolean match = confirmCode(code);
                        if (isbn && match) {
                            SSFLog.e("===", code);
                            subscriber.onNext(code);
                            subscriber.onCompleted();
                            break;
                        }
                    }
                }

                // An empty string means no usable code, and onNext ignores it.
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onStart() {
                super.onStart();
                processing = true;
            }

            @Override
            public void onCompleted() {
                // Clearing processing on completion or error lets the preview callback accept
                // frames again.
                processing = false;
            }

            @Override
            public void onError(Throwable e) {
                processing = false;
            }

            @Override
            public void onNext(String s) {
                // Only a non-empty, confirmed ISBN starts a lookup.
                if (!TextUtils.isEmpty(s)) {
                    searchBook(s);
                }
            }
        });
    }

    //判断是否一致
    private boolean confirmCode(String code) {
        // A code matches only if it equals the pending code. For example, frame 1 reads A: the
        // list is empty, so A is stored and false is returned. Frame 2 reads A: it equals the
        // stored code, so true. Frame 3 reads B: it differs, so the list becomes [B] and false is
        // returned. After a match, A stays stored, so a further A also matches.
        boolean match = false;
        if (scannedCodes.size() == 0) {
            scannedCodes.add(code);
        } else if (scannedCodes.size() == 1) {
            if (code.equals(scannedCodes.get(0))) {
                match = true;
            } else {
                scannedCodes.clear();
                scannedCodes.add(code);
            }
        }
        return match;
    }

    /******* 图书搜索 *******/
    private void initViews() {
        flashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flash state. The selected state of the icon mirrors it.
                flashOn = !flashOn;
                CameraOperationHelper.openFlash(flashOn);
                flashImageView.setSelected(flashOn);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChooseBookBySearchActivity.class);
                intent.putExtra("uid", uid);
                // The result of the manual search comes back in onActivityResult under the same
                // request code 10020.
                startActivityForResult(intent, 10020);
            }
        });

        // The list scrolls sideways. The adapter shares the books list, so loadRecentBooks only
        // needs to append to it and notify.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        BookCoverAdapter adapter = new BookCoverAdapter(mContext, books);
        adapter.setItemClickListener(new BookCoverAdapter.BookClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tapped recent book opens the same popup as a scanned one.
                showRelatedPopup(books.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initScanner() {
        //初始化zbar
        scanner = new ImageScanner();
        // A density of 3 makes ZBar scan every third pixel line in each direction, instead of
        // every line.
        scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

        // When the caller passes SCAN_MODES, all symbologies are first disabled and only the
        // listed ones are enabled. Without it, ZBar's defaults stay in force.
        int[] symbols = getIntent().getIntArrayExtra("SCAN_MODES");
        if (symbols != null) {
            scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
            for (int symbol : symbols)
                scanner.setConfig(symbol, Config.ENABLE, 1);
        }
    }

    //开始
    public void startCamera() {
        if (camera != null) return;

        try {
            camera = CameraOperationHelper.getCameraInstance();

            if (camera != null) {
                CameraOperationHelper.setFullScreenPreviewSize(mContext);
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();

                // Y800 is single-channel greyscale. The default NV21 preview frame begins with its
                // luminance plane of width times height bytes, so ZBar reads that plane. The size
                // comes from the camera so that the image matches the frame bytes.
                zbarImage = new Image(size.width, size.height, "Y800");
                camera.setPreviewCallback(previewCallback);
                CameraPreview cameraPreview = new CameraPreview(mContext, camera);
                int width = DisplayUtil.getScreenWidth(mContext);
                int height = CameraOperationHelper.getScaledHeight(mContext);
                cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                frameLayout.addView(cameraPreview);

                // Any touch on the preview asks the camera to autofocus. Returning false lets the
                // touch event continue to other handlers.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        camera.autoFocus(autoFocusCallback);
                        return false;
                    }
                });
            } else {
                ToastUtils.showToast("相机不可用");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, an opened camera is released and cleared, so the next onResume tries
            // again. The toast appears only when a camera had been obtained.
            if (camera != null) {
                camera.release();
                camera = null;
                ToastUtils.showToast("相机不可用");
            }
        }
    }

    //停止
    public void stopCamera() {
        if (camera == null) return;

        try {
            // The old preview view is removed, so the next startCamera adds a fresh one instead of
            // stacking views.
            frameLayout.removeAllViews();

            // The frame callback is detached before the preview stops, so no frame reaches
            // scanFrame during teardown.
            camera.setPreviewCallback(null);
            camera.setPreviewDisplay(null);
            camera.stopPreview();

            // The camera is released through the helper, which also forgets it, so that resume
            // opens it again.
            CameraOperationHelper.releaseCamera();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    private void loadRecentBooks() {
        // Completion and errors are ignored, so a failed request just leaves the recent-books list
        // empty.
        ApiServiceHolder.getService()
                .getRecentBooks("1", "20")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is typed Object, so each result is cast to the expected
                        // HttpResult here.
                        onLoaded((HttpResult<RecentBooksList>) o);
                    }

                    public void onLoaded(HttpResult<RecentBooksList> result) {
                        books.addAll(result.getResult().getRecentBooks());
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    private void searchBook(String isbn) {
        // Set before the request, so preview frames are dropped until onCompleted or onError
        // clears the flag.
        searching = true;
        ApiServiceHolder.getService()
                .scanBook(isbn)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        searching = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        searching = false;
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of passing null.
                        mUpdatePopupWindow.showNoIcon(customerToolBar, throwable.getMessage() + "");
                    }

                    @Override
                    public void onNext(Object result) {
                        onBookLoaded((HttpResult<BookModel>) result);
                    }

                    public void onBookLoaded(HttpResult<BookModel> result) {
                        // The preview is frozen while the popup is shown. onCancel restarts it.
                        camera.stopPreview();
                        showRelatedPopup(result.getResult());
                    }
                });
    }

    public void showRelatedPopup(@NonNull final BookModel bookModel) {
        RelateBookPopupWindow relatePopup = new RelateBookPopupWindow(mContext);
        relatePopup.setListener(new RelateBookPopupWindow.OnBookActionListener() {

            @Override
            public void onCancel(PopupWindow popupWindow) {
                // Cancel resumes scanning. If the camera is still open, the callback is
                // re-attached and the preview restarted. If not, stopCamera returns at once and
                // startCamera opens a new preview.
                popupWindow.dismiss();
                try {
                    if (camera != null) {
                        camera.setPreviewCallback(previewCallback);
                        camera.startPreview();
                    } else {
                        stopCamera();
                        startCamera();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConfirm(PopupWindow popupWindow) {
                // Whether the starting intent carries an OcrResult decides the mode. With one, the
                // book is attached and NewCreateTrendActivity is opened while this screen stays.
                // Without one, the book goes back to the caller and this screen finishes.
                Intent intent = getIntent();
                OcrResult result = (OcrResult) intent.getSerializableExtra("OcrResult");

                if (result != null) {
                    result.setBookModel(bookModel);
                    Intent data = new Intent(mContext, NewCreateTrendActivity.class);
                    data.putExtra("OcrResult", result);
                    startActivity(data);
                } else {
                    Intent data = new Intent().putExtra("BookModel", bookModel);
                    RelatedBookActivity.this.setResult(RESULT_OK, data);
                    popupWindow.dismiss();
                    RelatedBookActivity.this.finish();
                }
            }
        });

        relatePopup.showBook(customerToolBar, bookModel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data returns early, before the super call below.
        if (data == null) return;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10020: {
                    // A book picked in the manual search opens the same popup as a scanned one.
                    showRelatedPopup((BookModel) data.getSerializableExtra("BookModel"));
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
