/*
 * Scans book barcodes from the camera preview, looks each ISBN up through the API and collects the
 * results for upload. Preview frames reach previewCallback, which throttles them and passes them
 * to scanFrame. scanFrame decodes on an io thread, and once a valid ISBN is read in two
 * consecutive checks it calls loadBookInfo. loadBookInfo sorts the result into the recognised or
 * unrecognised set and shows it in the horizontal list. The scanning and requesting flags and
 * lastRequestTime are shared across these steps so decodes and requests don't overlap.
 * setupScanner runs in onCreateView, and startCamera must run afterward to create scanImage and
 * attach the callback.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.adapter.ScannedBookAdapter;
import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.ScannedBook;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.scan.SoundPlayer;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class ScanBookFragment extends BaseFragment {

    @BindView(R.id.framelayout)
    FrameLayout frameLayout;
    @BindView(R.id.identifiedNumTextView)
    TextView identifiedNumTextView;
    @BindView(R.id.unIdentifiedNumTextView)
    TextView unIdentifiedNumTextView;
    @BindView(R.id.btnUploadTextView)
    TextView btnUploadTextView;
    @BindView(R.id.resultSumRelativeLayout)
    RelativeLayout resultSumRelativeLayout;
    @BindView(R.id.scanBookRadioButton)
    RadioButton scanBookRadioButton;
    @BindView(R.id.addBooksRadioButton)
    RadioButton addBooksRadioButton;
    @BindView(R.id.createNewBooksRadioButton)
    RadioButton createNewBooksRadioButton;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.scanProgressBar)
    ProgressBar scanProgressBar;
    @BindView(R.id.recogniseNumTextView)
    TextView recogniseNumTextView;
    @BindView(R.id.unrecogniseNumTextView)
    TextView unrecogniseNumTextView;
    @BindView(R.id.scanResultRelativeLayout)
    RelativeLayout scanResultRelativeLayout;
    @BindView(R.id.scanHintTextView)
    TextView scanHintTextView;

    private Camera camera;

    /**
     * Sized to the preview in startCamera; it stays null until then, so frames must not be decoded
     * earlier.
     */
    private Image scanImage;
    private ImageScanner imageScanner;

    /**
     * Every loaded book result in arrival order, including repeats marked with status 2; this list
     * backs the adapter and feeds the upload.
     */
    private ArrayList<ScannedBook> scannedBooks = new ArrayList<>();
    /**
     * Distinct ISBNs with a non-zero status; its size plus unrecognisedIsbns' size is the distinct
     * count that the 20-book cap checks.
     */
    private Set<String> recognisedIsbns = new HashSet<>();
    private Set<String> unrecognisedIsbns = new HashSet<>();
    private ArrayList<String> recentIsbns = new ArrayList<>();     //最近扫描到的条码(条码标签值)

    /**
     * True while an ISBN lookup is in flight, and left true once the 20-book cap is reached.
     */
    private boolean requesting = false;
    private boolean scanning = false;   //是否正在扫描
    private long lastRequestTime = 0;   //每请求完毕后记下时间，控制多久再扫描一次

    /**
     * Drops a frame if less than 1000 ms have passed since the last lookup ended, if a lookup is
     * running, or if a decode is still running. For example, with a lookup finished at t, frames
     * at t+400 and t+999 are skipped and one at t+1000 may be decoded.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (System.currentTimeMillis() - lastRequestTime < 1000) {
                return;
            }
            if (requesting) {
                return;
            }
            if (!scanning) {
                scanFrame(data);
            }

        }
    };

    /**
     * Keeps showScanHint from restarting the fade while one is running.
     */
    boolean animatingHint = false;

    private void scanFrame(final byte[] frame) {
        // Set before the async work is subscribed so frames arriving meanwhile are rejected by the
        // preview callback.
        scanning = true;

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The frame bytes replace the image data, so each decode works on the latest frame
                // only.
                scanImage.setData(frame);
                // A zero result means no symbol was found; an empty string is then emitted and
                // onIsbnScanned ignores it.
                if (imageScanner.scanImage(scanImage) != 0) {
                    for (Symbol symbol : imageScanner.getResults()) {
                        String data = symbol.getData();
                        // both checks run, so every scanned code updates the repeat tracking
                        boolean isIsbn = RegularValidateUtils.isIsbn(data);
                        boolean repeated = isRepeatedIsbn(data);
                        if (isIsbn && repeated) {
                            SSFLog.e("===", data);
                            subscriber.onNext(data);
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String s) {
                onIsbnScanned(s);
            }

            @Override
            public void onStart() {
                super.onStart();
                // scanning is only cleared in onCompleted or onError, so the next frame can be
                // decoded only after this pass ends on the main thread.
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

            public void onIsbnScanned(String code) {
                if (!TextUtils.isEmpty(code)) {
                    // Runs before onCompleted clears scanning, so requesting is already true when
                    // the next frame is checked.
                    loadBookInfo(code);
                }
            }
        });
    }


    /**
     * Accepts a code only on its second consecutive sighting, with recentIsbns holding at most one
     * entry here. For frames A, A the result is false, then true. For A, B, A the result is false,
     * false, false, because each new code replaces the stored one. A matching code is kept, so a
     * third A also returns true.
     */
    private boolean isRepeatedIsbn(String isbn) {
        if (recentIsbns.size() == 0) {
            recentIsbns.add(isbn);
            return false;
        } else if (recentIsbns.size() == 1) {
            if (isbn.equals(recentIsbns.get(0))) {
                return true;
            } else {
                recentIsbns.clear();
                recentIsbns.add(isbn);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageCode("P110000");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_book, container, false);
        // Binding must happen before setupViews touches the bound views.
        ButterKnife.bind(this, view);


        // Loaded here and released in onDestroy; it is played after each completed lookup.
        SoundPlayer.load(getActivity());


        setupViews();
        setupScanner();

        return view;
    }

    private void setupViews() {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter shares the scannedBooks list itself, so appends in onBookLoaded only need a
        // notify call.
        recyclerView.setAdapter(new ScannedBookAdapter(getActivity(), scannedBooks));
        // The mode selector shows until the first book loads, and then the result panels replace
        // it.
        radioGroup.setVisibility(View.VISIBLE);
        scanResultRelativeLayout.setVisibility(View.GONE);
        resultSumRelativeLayout.setVisibility(View.GONE);
    }


    public void startCamera() {
        try {
            // The Camera comes from the hosting MainScanActivity; a different host makes the cast
            // throw, which the catch below handles with camera still null.
            camera = ((MainScanActivity) getActivity()).getCamera();
            if (camera != null) {
                CameraOperationHelper.setBestPreviewSize(getActivity());
                Camera.Size size = camera.getParameters().getPreviewSize();
                //设置扫描界面相机数据
                scanImage = new Image(size.width, size.height, "Y800");
                // Frames start flowing into previewCallback from here, so scanImage must be
                // assigned before this call.
                camera.setPreviewCallback(previewCallback);
                CameraPreview cameraPreview = new CameraPreview(getActivity(), camera);
                int width = DisplayUtil.getScreenWidth(getActivity());
                // The preview is full screen width with a height from CameraOperationHelper, not
                // the raw preview size.
                int height = CameraOperationHelper.getScaledHeight(getActivity());

                cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                frameLayout.addView(cameraPreview);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            CameraOperationHelper.setAutoFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning false leaves the touch unconsumed; each touch only asks for
                        // autofocus, and focus failures are just logged.
                        return false;
                    }
                });
            } else {
                ToastUtils.showToast("相机不可用");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If setup fails after the camera was obtained, it is released and dropped so no
            // half-set-up camera stays in use.
            if (camera != null) {
                camera.release();
                camera = null;
                ToastUtils.showToast("相机不可用");
            }
        }
    }

    public void stopCamera() {
        if (camera != null) {
            try {
                // The preview view is removed and the callback detached first, so no frame reaches
                // scanFrame once the preview stops.
                frameLayout.removeAllViews();
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                // On success the camera is only dropped here, not released, since it was handed
                // over by the activity; release happens only on failure.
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

    public void setupScanner() {
        imageScanner = new ImageScanner();
        // Symbol.NONE applies the setting to all symbologies; a density of 3 scans every third row
        // and column, trading accuracy for speed.
        imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the preview is stopped here; the camera reference is kept unless stopping fails.
        if (camera != null) {
            try {
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }
    }


    private void loadBookInfo(final String isbn) {
        SSFLog.e("===bookmsg get", isbn);
        // Set before the request starts so previewCallback drops frames until onCompleted or
        // onError.
        requesting = true;
        ApiServiceHolder.getService().scanIsbn(isbn)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<ScannedBook>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ScannedBook>>() {
                    @Override
                    public void onCompleted() {
                        SoundPlayer.play();
                        // Stays set once the 20-book limit has been reached.
                        requesting = recognisedIsbns.size() + unrecognisedIsbns.size() >= 20;
                        // Both the completion and the error paths record this time, which starts
                        // the 1000 ms cooldown that previewCallback checks.
                        lastRequestTime = System.currentTimeMillis();
                        SSFLog.e("===bookmsg got", "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e);
                        // A failed lookup reopens scanning right away, apart from the cooldown,
                        // even under the cap.
                        requesting = false;
                        lastRequestTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onNext(HttpResult<ScannedBook> result) {
                        onBookLoaded(result);
                    }

                    public void onBookLoaded(HttpResult<ScannedBook> result) {
                        ScannedBook book = result.getResult();
                        String isbn = book.getIsbn();
                        // A repeat ISBN is appended again with status 2 but not counted. If X
                        // loads with status 1 and then again, the list holds two entries and the
                        // recognised count stays 1. Status 0 counts as unrecognised; any other
                        // status counts as recognised.
                        if (recognisedIsbns.contains(isbn) || unrecognisedIsbns.contains(isbn)) {
                            book.setStatus(2);
                        } else if (book.getStatus() == 0) {
                            unrecognisedIsbns.add(isbn);
                        } else {
                            recognisedIsbns.add(isbn);
                        }
                        scannedBooks.add(book);

                        radioGroup.setVisibility(View.GONE);
                        scanResultRelativeLayout.setVisibility(View.VISIBLE);
                        resultSumRelativeLayout.setVisibility(View.VISIBLE);
                        // The new book is the last item, so its index is the list size minus one;
                        // the list is then scrolled to it.
                        recyclerView.getAdapter().notifyItemChanged(scannedBooks.size() - 1);
                        recyclerView.getLayoutManager().scrollToPosition(scannedBooks.size() - 1);
                        // With at least one book in the list, the upload button can proceed
                        // instead of showing the scan-first toast.
                        btnUploadTextView.setEnabled(true);

                        identifiedNumTextView.setText("已识别" + recognisedIsbns.size() + "本，");
                        unIdentifiedNumTextView.setText("未识别" + unrecognisedIsbns.size() + "本");

                        // At 20 distinct ISBNs the session stops; requesting stays true, and
                        // onCompleted leaves it set.
                        if (recognisedIsbns.size() + unrecognisedIsbns.size() >= 20) {
                            // Tells the user the scan limit for this session has been reached and
                            // the books should be shelved.
                            scanHintTextView.setText("本次扫书已达上限，请放入书架");
                            // keeps the preview callback from starting further scans
                            requesting = true;
                        } else {
                            showScanHint();
                        }
                    }
                });
    }

    private void showScanHint() {
        if (!animatingHint) {
            // Alpha is reset to fully visible before the fade animation runs, so each hint starts
            // from full opacity.
            scanHintTextView.setVisibility(View.VISIBLE);
            scanHintTextView.setAlpha(1.0f);
            Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_hide);
            scanHintTextView.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animatingHint = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingHint = false;
                    // The hint is hidden when the fade ends, and the flag lets the next load start
                    // a new fade.
                    scanHintTextView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    @OnClick({R.id.btnUploadTextView, R.id.scanBookRadioButton, R.id.addBooksRadioButton, R.id.createNewBooksRadioButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUploadTextView:
                setTDEvent("A02050000");
                // This guard makes both builders non-empty, so deleting the trailing comma is
                // always valid below.
                if (scannedBooks.size() > 0) {
                    Intent intent = new Intent(getActivity(), ScanResultActivity.class);
                    // Sets drop repeats, so books A, A, B give ISBNs joined as A and B with one
                    // comma, in HashSet order rather than scan order.
                    Set<String> isbns = new HashSet<>();
                    Set<String> bids = new HashSet<>();
                    for (ScannedBook book : scannedBooks) {
                        isbns.add(book.getIsbn());
                        bids.add(book.getBid());
                    }
                    StringBuilder isbnBuilder = new StringBuilder();
                    StringBuilder bookIdBuilder = new StringBuilder();
                    for (String isbn : isbns) {
                        isbnBuilder.append(isbn).append(",");
                    }
                    for (String bid : bids) {
                        bookIdBuilder.append(bid).append(",");
                    }
                    isbnBuilder.deleteCharAt(isbnBuilder.length() - 1);
                    bookIdBuilder.deleteCharAt(bookIdBuilder.length() - 1);
                    intent.putExtra("ISBNs", isbnBuilder.toString());
                    intent.putExtra("BookIds", bookIdBuilder.toString());
                    startActivity(intent);
                    // The host activity is finished after handing off, so the scan session ends
                    // with the upload.
                    getActivity().finish();
                } else
                    ToastUtils.showToast(getString(R.string.scanfirst));

                break;
            case R.id.scanBookRadioButton:
                // 扫书界面无需处理
                break;
            case R.id.addBooksRadioButton:
                // Started for a result with request code 2020.
                startActivityForResult(new Intent(getActivity(), AddBookBySearchActivity.class), 2020);
                setTDEvent("A02030000");
                break;
            case R.id.createNewBooksRadioButton:
                startActivity(new Intent(getActivity(), BookCreateActivity.class));
                setTDEvent("A02040000");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the SoundPlayer.load call in onCreateView.
        SoundPlayer.release();
    }

    /**
     * True after any book result has been appended, including repeats marked with status 2.
     */
    public boolean hasScannedBooks() {
        return scannedBooks.size() > 0;
    }

}
