/*
 * Lets the user attach an OCR result, received as an OcrResultModel extra, to a book and submit it
 * as a digest. Camera preview frames go to a zbar scanner on an io thread, and an ISBN read twice
 * in a row is looked up on the server. The looked-up book, a book tapped in the horizontal list
 * loaded at start, and a book picked on the search screen all lead to one shared confirmation
 * popup. Confirming submits the quote, opens the resulting trend and posts CloseOcrEvent, which
 * this activity also receives to finish itself. The decoding and searchingBook flags make
 * previewCallback ignore frames while a decode or a lookup is running.
 */
package com.quarivio.client.shaishufang.corebusiness.ssfocr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.ChooseBookBySearchActivity;
import com.quarivio.client.shaishufang.util.CameraOperationHelper;
import com.quarivio.client.shaishufang.event.CloseOcrEvent;
import com.quarivio.client.shaishufang.model.BookDigestResultModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BooksListBean;
import com.quarivio.client.shaishufang.model.OcrResultModel;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.RelateBookPopupWindow;
import com.quarivio.client.shaishufang.scan.CameraPreview;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OcrRelatedBookActivity extends BaseActivity {

    /**
     * The OCR result passed in by the caller; its book is filled in on confirmation, and its
     * content, quote and record id are submitted.
     */
    private OcrResultModel resultModel;


    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.emptyTextView)
    TextView emptyTextView;

    private Camera camera;

    /**
     * Sized to the camera preview in startCamera; each frame's bytes are written into it before
     * scanning, so it must exist before the preview callback fires.
     */
    private Image zbarImage;

    private ImageScanner imageScanner;

    /**
     * Backing list shared with the RelateBookAdapter; loadRelatedBooks appends to it and item
     * clicks index into it.
     */
    private ArrayList<BookModel> bookModels = new ArrayList<>();

    private boolean flashOn = false;

    /**
     * Holds at most one previous read for checkRepeatedIsbn.
     */
    private ArrayList<String> recentIsbns = new ArrayList<>();

    /**
     * searchingBook is true while an ISBN lookup is in flight and decoding while a frame is being
     * scanned; previewCallback drops frames while either is set.
     */
    private boolean searchingBook = false;
    private boolean decoding = false;

    private RelateBookPopupWindow relateBookPopupWindow;

    /**
     * Book most recently shown in the popup; the popup's listener reads this field, so a reused
     * popup confirms the latest book rather than the first one.
     */
    private BookModel selectedBook;


    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.flashImageView)
    ImageView flashImageView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.searchLayout)
    FrameLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_related_book);
        ButterKnife.bind(this);

        // Registration happens before the early return below, so the unconditional unregister in
        // onDestroy always matches a registration.
        EventBus.getDefault().register(this);

        resultModel = (OcrResultModel) getIntent().getSerializableExtra("OcrResultModel");

        // Without a result model there is nothing to submit, so the views, the scanner and the
        // related list are not set up.
        if (resultModel == null) {
            Toast.makeText(this, "参数异常", Toast.LENGTH_LONG).show();
            return;
        }

        initViews();
        initScanner();
        loadRelatedBooks();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened again on every resume because onStop releases it.
        startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        // stopCamera does nothing here when onStop has already released the camera.
        stopCamera();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Posted by submitOcrResult after a successful submit, so this activity finishes along with
     * any other receivers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(CloseOcrEvent event) {
        finish();
    }

    private void decodeFrame(byte[] bytes) {
        // Set before subscribing so that frames arriving meanwhile are dropped by previewCallback.
        decoding = true;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                zbarImage.setData(bytes);
                // A zero result means no symbol was found in the frame, and an empty string is
                // emitted instead.
                int result = imageScanner.scanImage(zbarImage);
                if (result != 0) {
                    SymbolSet syms = imageScanner.getResults();
                    for (Symbol sym : syms) {
                        String isbn = sym.getData();
                        boolean isValidIsbn = RegularValidateUtils.isIsbn(isbn);
                        // Both checks run for every symbol, so a value that is not a valid ISBN
                        // still updates the remembered read.
                        boolean isRepeatedIsbn = checkRepeatedIsbn(isbn);
                        if (isValidIsbn && isRepeatedIsbn) {
                            Log.e("===", isbn);
                            // Only the first symbol that is both a valid ISBN and a repeat is
                            // emitted.
                            subscriber.onNext(isbn);
                            subscriber.onCompleted();
                            break;
                        }
                    }
                    subscriber.onNext("");
                    subscriber.onCompleted();
                    return;
                } else {
                    subscriber.onNext("");
                    subscriber.onCompleted();
                    return;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                // Clearing the flag on completion or error lets the next preview frame start a new
                // decode.
                decoding = false;
            }

            @Override
            public void onError(Throwable e) {
                decoding = false;
            }

            @Override
            public void onStart() {
                super.onStart();
                decoding = true;
            }

            @Override
            public void onNext(Object o) {
                String isbn = (String) o;
                onIsbnFound(isbn);
            }

            private void onIsbnFound(String isbn) {
                // Frames with no accepted ISBN emit an empty string, which ends here without a
                // lookup.
                if (!TextUtils.isEmpty(isbn)) {
                    loadBookByIsbn(isbn);
                }
            }
        });
    }


    // An ISBN is accepted only when it is read twice in a row.
    private boolean checkRepeatedIsbn(String isbn) {

        // Example: reads X then X return false, then true; reads X then Y return false twice and
        // leave only Y remembered. After a match the value stays stored, so a third identical read
        // also returns true.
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



    private void initViews() {

        flashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash state is kept in this activity, and the icon's selected state mirrors
                // it.
                flashOn = !flashOn;
                CameraOperationHelper.openFlash(flashOn);
                flashImageView.setSelected(flashOn);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10020 ties this launch to the branch in onActivityResult that shows
                // the chosen book in the popup.
                Intent intent = new Intent(mContext, ChooseBookBySearchActivity.class);
                intent.putExtra("uid", uid);
                startActivityForResult(intent, 10020);
            }
        });

        WrapContentLinearLayoutManager bookLayoutManager = new WrapContentLinearLayoutManager(mContext);
        // Related books scroll horizontally; because the adapter shares bookModels, later loads
        // only need notifyDataSetChanged.
        bookLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(bookLayoutManager);
        RelateBookAdapter adapter = new RelateBookAdapter(mContext, bookModels);
        adapter.setOnItemClickListener(new RelateBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showRelateBookPopup(bookModels.get(position));
            }
        });

        recyclerView.setAdapter(adapter);
    }


    private void initScanner() {
        imageScanner = new ImageScanner();
        // A density of 3 on both axes makes zbar scan every third row and column of the image.
        imageScanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        imageScanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

        // When the optional SCAN_MODES extra is present, every symbology is disabled first and
        // only the listed ones are re-enabled; without it zbar's defaults stay.
        int[] iEnableSymbols = getIntent().getIntArrayExtra("SCAN_MODES");
        if (iEnableSymbols != null) {
            imageScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
            for (int iEnableSymbol : iEnableSymbols) {
                imageScanner.setConfig(iEnableSymbol, Config.ENABLE, 1);
            }
        }
    }



    /**
     * The autofocus result is only logged; focus is requested on each touch of the preview frame.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.e("===", "autoFocus");
        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Skipping frames while either flag is set keeps at most one decode and one lookup in
            // progress.
            if (!searchingBook && !decoding)
            decodeFrame(data);
        }
    };


    public void startCamera() {
        // Prevents opening a second camera when onResume runs while one is already held.
        if (camera == null) {
            try {
                camera = CameraOperationHelper.getCameraInstance();
                if (camera != null) {

                    // Camera setup is delegated to CameraOperationHelper. The preview size is read only
                    // after configuration, so zbarImage matches the frames actually delivered.
                    CameraOperationHelper.setFullScreenPreviewSize(mContext);

                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // Y800 is zbar's 8-bit grayscale format; zbar reads width × height bytes from
                    // each frame.
                    zbarImage = new Image(size.width, size.height, "Y800");

                    camera.setPreviewCallback(previewCallback);
                    CameraPreview preview = new CameraPreview(mContext, camera);

                    // The preview fills the screen width, with a height taken from the helper.
                    int w = DisplayUtil.getScreenWidth(mContext);
                    int h = CameraOperationHelper.getScaledHeight(mContext);
                    FrameLayout.LayoutParams lly = new FrameLayout.LayoutParams(w, h);
                    preview.setLayoutParams(lly);
                    frameLayout.addView(preview);

                    frameLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Returning false leaves the touch unconsumed, so other handlers still
                            // receive it.
                            camera.autoFocus(autoFocusCallback);
                            return false;
                        }
                    });

                } else {
                    ToastUtils.showToast("相机不可用");
                }
            } catch (Exception e) {
                e.printStackTrace();

                // On failure the opened camera is released and the field cleared, so the next
                // startCamera can try again.
                if (camera != null) {
                    camera.release();
                    camera = null;
                    ToastUtils.showToast("相机不可用");
                }
            }
        }
    }

    /**
     * Detaches the preview view and the frame callback so no more frames reach decodeFrame, then
     * releases the camera and drops the reference. startCamera will open a camera again on the next resume.
     */
    public void stopCamera() {
        if (camera != null) {
            try {
                frameLayout.removeAllViews();
                camera.setPreviewCallback(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
                // The release goes through CameraOperationHelper, which supplied the instance; the
                // direct release below runs only if a step here throws.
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
    }





    private void loadRelatedBooks() {
        // Only page 1 with 20 books is requested, and the results are appended to bookModels.
        String page = "1";
        String count = "20";
        ApiClient.getInstance().getBookList(page, count)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BooksListBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<BooksListBean> result) {
                        onBooksLoaded(result);
                    }

                    private void onBooksLoaded(HttpResult<BooksListBean> result) {
                        // Appends into the list the adapter already holds, then refreshes the
                        // whole RecyclerView.
                        bookModels.addAll(result.getResult().getBooks());
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

    }


    private void loadBookByIsbn(String isbn) {
        // Set before the request so that previewCallback stops decoding while the lookup runs;
        // completion or error clears it.
        searchingBook = true;
        ApiClient.getInstance().getBookByIsbn(isbn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<BookModel>>() {
                    @Override
                    public void onCompleted() {
                        searchingBook = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        searchingBook = false;
                        mUpdatePopupWindow.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BookModel> result) {
                        onBookLoaded(result);
                    }

                    private void onBookLoaded(HttpResult<BookModel> result) {
                        // The preview is paused while the found book is shown; onCancel in the
                        // popup restarts it.
                        if (camera != null) {
                            camera.stopPreview();
                        }
                        showRelateBookPopup(result.getResult());
                    }
                });
    }


    public void showRelateBookPopup(@NonNull BookModel book) {
        selectedBook = book;
        // The popup and its listener are built once; later calls only update selectedBook and show
        // the book again.
        if (relateBookPopupWindow == null) {
            relateBookPopupWindow = new RelateBookPopupWindow(mContext);
            relateBookPopupWindow.setListener(new RelateBookPopupWindow.OnBookActionListener() {
                @Override
                public void onConfirm(PopupWindow popup) {
                    // Reads selectedBook rather than the argument of the first call, so the most
                    // recently shown book is attached.
                    resultModel.setBook(selectedBook);


                    setTDEvent("A06010100");
                    submitOcrResult(resultModel);

                    popup.dismiss();
                }

                @Override
                public void onCancel(PopupWindow popup) {
                    popup.dismiss();

                    // Cancel resumes scanning: it reattaches the frame callback and restarts the
                    // preview, or reopens the camera if it was released meanwhile.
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
            });
        }
        relateBookPopupWindow.showBook(customerToolBar, book);
    }

    private void submitOcrResult(OcrResultModel resultModel) {
        String bid = resultModel.getBook().getBid();
        String content = resultModel.getContent();
        String ssfocrid = resultModel.getOcrRecordId();
        String quote = resultModel.getQuote();
        // An empty quote stops the request; onConfirm still dismisses the popup, so the user stays
        // on this screen.
        if (TextUtils.isEmpty(quote)) {
            Toast.makeText(this, "未识别的引言，请重新识别或输入引言", Toast.LENGTH_LONG).show();
            return;
        }
        // The request runs on io and the callbacks come back on the main thread; the order of
        // observeOn and subscribeOn does not change that.
        ApiClient.getInstance().addBookDigest(bid, content, quote, ssfocrid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<HttpResult<BookDigestResultModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<BookDigestResultModel> result) {
                        onSubmitted(result);
                    }

                    private void onSubmitted(HttpResult<BookDigestResultModel> result) {

                        Intent intent = new Intent(OcrRelatedBookActivity.this, TrendDetailActivity.class);
                        // The new trend's id opens its detail screen with the ShowFastOperation
                        // flag set.
                        intent.putExtra("TrendId", result.getResult().getTid());
                        intent.putExtra("ShowFastOperation", true);
                        startActivity(intent);

                        // CloseOcrEvent also reaches onCloseOcr here, finishing this activity
                        // behind the trend screen.
                        EventBus.getDefault().post(new CloseOcrEvent());
                    }
                });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result intent skips both the handling below and the call to super.
        if (data == null) return;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10020:
                    // The search screen returns the chosen book as a serialized BookModel extra,
                    // which is shown in the same popup as scanned and listed books.
                    BookModel bookModel = (BookModel) data.getSerializableExtra("BookModel");
                    showRelateBookPopup(bookModel);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
