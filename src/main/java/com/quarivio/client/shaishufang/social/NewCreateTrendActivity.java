/*
 * Composes a new social post, or edits an existing one, made of free text, an optional quoted
 * excerpt with a page number, up to four images, a linked book and a star rating, and sends it as
 * a multipart request. onCreate binds the views, wires the listeners and then picks one of three
 * starting points: an existing TrendItem from the launch intent, a saved TrendDraft, or fresh
 * input from an OcrResult or BookModel extra. Those starting points, plus results from the picture
 * picker, the book picker and later OCR intents, fill shared fields: ocrResult, bookModel,
 * quotePage, localImagePaths and compressedImagePaths, which is keyed by original image path. When
 * the toolbar's right button is pressed, submitNewTrend or updateTrend reads those fields. Images
 * are compressed asynchronously, and each preview and upload uses the compressed file once the map
 * has one.
 */
package com.quarivio.client.shaishufang.social;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.CloseOcrEvent;
import com.quarivio.client.shaishufang.corebusiness.OcrActivity;
import com.quarivio.client.shaishufang.corebusiness.RelatedBookActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.popwindow.EditQuotePagePopupWindow;
import com.quarivio.client.shaishufang.social.entity.BookScore;
import com.quarivio.client.shaishufang.social.entity.TrendDraft;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.util.FileUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.NullMenuEditText;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import image.compress.core.ImageCompressor;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewCreateTrendActivity extends BaseActivity {

    @BindView(R.id.ratingBar)
    RatingBar ratingBar;

    @BindView(R.id.addPicTextView)
    TextView addPicTextView;

    @BindView(R.id.addExtractTextView)
    TextView addExtractTextView;

    @BindView(R.id.photoLayout)
    LinearLayout photoLayout;

    @BindView(R.id.quoteLayout)
    RelativeLayout quoteLayout;

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.inputEditText)
    EditText inputEditText;

    @BindView(R.id.quoteContentEditText)
    NullMenuEditText quoteContentEditText;

    @BindView(R.id.deleteQuoteImageView)
    ImageView deleteQuoteImageView;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.relateBookTextView)
    TextView relateBookTextView;

    @BindView(R.id.bookLayout)
    RelativeLayout bookLayout;

    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;

    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;

    @BindView(R.id.bookAuthorTextView)
    TextView bookAuthorTextView;

    @BindView(R.id.deleteBookImageView)
    ImageView deleteBookImageView;

    @BindView(R.id.addPageTextView)
    TextView addPageTextView;

    @BindView(R.id.rattingLayout)
    LinearLayout rattingLayout;

    @BindView(R.id.bookWithStarLayout)
    LinearLayout bookWithStarLayout;
    @BindView(R.id.clearStarImageView)
    ImageView clearStarImageView;
    @BindView(R.id.bigRatingBar)
    RatingBar bigRatingBar;
    @BindView(R.id.titleBookNameTextView)
    TextView titleBookNameTextView;
    @BindView(R.id.bottomFunctionLayout)
    LinearLayout bottomFunctionLayout;
    @BindView(R.id.arrowImageView)
    ImageView arrowImageView;
    @BindView(R.id.bigRattingLayout)
    RelativeLayout bigRattingLayout;

    private OcrResult ocrResult;
    private BookModel bookModel;
    /**
     * Mode markers for editState; they are distinct bit values but are only ever compared with ==.
     * Only editTrendFlag changes behaviour, in onBackPressed, where it skips the draft prompt.
     * These and the request codes below are final ints set to constants, which is what lets them
     * serve as switch case labels.
     */
    private final int newTrendFlag = 0x1;
    private final int editTrendFlag = 0x2;
    private final int draftFlag = 0x4;
    /**
     * Request codes for startActivityForResult. onActivityResult handles only pictureRequestCode
     * and relatedBookRequestCode; an OcrResult that arrives after creation is read in onNewIntent.
     * pictureRequestCode has the same value as newTrendFlag, but the two are only used in separate
     * comparisons.
     */
    private final int pictureRequestCode = 0x1;
    private final int ocrRequestCode = 0x2;
    private final int relatedBookRequestCode = 0x4;
    /**
     * Starts as a new post; loadTrendOrDraft and loadSourceFromIntent later switch it to edit,
     * draft or new.
     */
    private int editState = newTrendFlag;
    /**
     * 图片预览和移除视图列表
     */
    private List<FrameLayout> photoFrames = new ArrayList<FrameLayout>();
    /**
     * photoViews and removeButtons are parallel to photoFrames: index i in each list is the same
     * preview slot, 0 to 3. initListeners fills all three from the first four children of
     * photoLayout.
     */
    private List<ImageView> photoViews = new ArrayList<ImageView>();
    private List<ImageView> removeButtons = new ArrayList<ImageView>();

    /**
     * Empty means no page. The popup sets it, and it is sent unchanged as the "page" field. For
     * example, page 37 is shown as "P37".
     */
    private String quotePage="";
    /**
     * 是否修改了本地图片
     */
    private boolean imageChanged = false;
    /**
     * 是否发生了图片读取失败
     */
    private boolean imageLoadFailed = false;
    /**
     * 未经压缩的图片路径
     */
    private ArrayList<String> localImagePaths = new ArrayList<String>();

    /**
     * 压缩图片对应表
     */
    private ArrayMap<String, String> compressedImagePaths = new ArrayMap<String, String>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initListeners touches them. loadTrendOrDraft runs last
        // because it writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_create_trend);
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
        initListeners();
        loadTrendOrDraft();
    }

    /**
     * A TrendItem extra always means editing, and the draft file is not consulted. Otherwise a
     * stored draft triggers a prompt to resume it; with no draft, or if the user declines, the
     * intent's OCR or book extras are used.
     */
    private void loadTrendOrDraft() {
        TrendItem editTrend = (TrendItem) getIntent().getSerializableExtra("TrendItem");
        if (editTrend != null) {
            editState = editTrendFlag;
            restoreFromTrend(editTrend);
        } else {
            final TrendDraft draft = FileUtils.getTrendDraft(mContext);
            if (draft != null) {
                // The dialog does not block. Until the user answers, editState keeps its default
                // new-post value and the screen shows no loaded content.
                new AlertDialog.Builder(mContext)
                        .setMessage("您有保存的草稿，是否继续上次编辑？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadSourceFromIntent();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // editState is switched to draft only after the draft's fields
                                // have been restored.
                                restoreFromDraft(draft);
                                editState = draftFlag;
                            }
                        })
                        .create()
                        .show();
            } else {
                loadSourceFromIntent();
            }
        }
    }

    /**
     * An OcrResult extra takes priority over a BookModel extra. Neither branch calls
     * refreshBookInfo directly; the book card appears only once loadBookScore succeeds and
     * refreshes it.
     */
    private void loadSourceFromIntent() {
        editState = newTrendFlag;
        ocrResult = (OcrResult) getIntent().getSerializableExtra("OcrResult");
        if (ocrResult != null) {
            // Posts CloseOcrEvent on the default EventBus for any subscriber registered for it.
            EventBus.getDefault().post(new CloseOcrEvent());
            bookModel = ocrResult.getBookModel();
            if (bookModel != null) {
                loadBookScore(bookModel.getBid());
            }
            // An OCR start shows the editable quote and the page label, with the recognised text
            // as the quote.
            quoteLayout.setVisibility(View.VISIBLE);
            quoteContentEditText.setText(ocrResult.getWordsResult());
            addPageTextView.setVisibility(View.VISIBLE);
        } else {
            bookModel = (BookModel) getIntent().getSerializableExtra("BookModel");
            if (bookModel != null) {
                loadBookScore(bookModel.getBid());
                // A book passed in directly is fixed: the remove icon is hidden, and the link
                // button is dimmed to 0.2 alpha, relabelled and made unclickable.
                deleteBookImageView.setVisibility(View.GONE);
                relateBookTextView.setAlpha(0.2f);
                relateBookTextView.setText("已关联图书");
                relateBookTextView.setClickable(false);
            }
        }
    }

    /**
     * Copies an existing post into the form. Only the first linked book is kept, and the page is
     * restored only when it is positive, so 0 leaves quotePage empty. A non-empty quote is wrapped
     * in a new OcrResult, so submission treats it like an OCR excerpt. Remote images are
     * downloaded in the background before they appear as previews.
     */
    private void restoreFromTrend(TrendItem editTrend) {
        int page = editTrend.getPage();
        String content = editTrend.getContent();
        String quote = editTrend.getQuote();
        List<String> remoteImagePaths = editTrend.getImages();
        List<BookModel> books = editTrend.getBooks();
        bookModel = books != null && !books.isEmpty() ? editTrend.getBooks().get(0) : null;
        if (bookModel != null) {
            loadBookScore(bookModel.getBid());
        }
        if (page > 0) {
            quotePage = page + "";
            addPageTextView.setText("P" + quotePage);
        }
        ratingBar.setRating(editTrend.getScore());
        bigRatingBar.setRating(editTrend.getScore());
        inputEditText.setText(content);
        if (!TextUtils.isEmpty(quote)) {
            // The record id is left null because this quote did not come from a new OCR run.
            ocrResult = new OcrResult();
            ocrResult.setWordsResult(quote);
            ocrResult.setOcrRecordId(null);
            quoteLayout.setVisibility(View.VISIBLE);
            quoteContentEditText.setText(ocrResult.getWordsResult());
            addPageTextView.setVisibility(View.VISIBLE);
        }

        cacheImageFiles(remoteImagePaths);
    }

    /**
     * Restores every saved field, then starts compression for any draft image that has no
     * compressed entry. On a fresh activity that is every image. refreshPhotoViews immediately
     * shows the originals while compression runs.
     */
    private void restoreFromDraft(TrendDraft draft) {
        quotePage = draft.getQuotePage();
        String inputString = draft.getInputString();
        ocrResult = draft.getOcrResult();
        localImagePaths = draft.getLocalImagePath();
        bookModel = draft.getBookModel();
        int score = draft.getScore();
        if (!"0".equals(quotePage)) {
            addPageTextView.setText("P" + quotePage);
        }
        ratingBar.setRating(score);
        bigRatingBar.setRating(score);
        inputEditText.setText(inputString);
        if (ocrResult != null) {
            quoteLayout.setVisibility(View.VISIBLE);
            quoteContentEditText.setText(ocrResult.getWordsResult());
        }
        processPendingImages();
        refreshPhotoViews();
        if (bookModel != null) {
            loadBookScore(bookModel.getBid());
        }
    }

    /**
     * With a book, clears the toolbar title, shows the book card and the rating row, and sets both
     * rating bars to the integer part of my_score, so 3.5 becomes 3 stars. Without a book, it
     * hides both layouts and restores the default title.
     */
    private void refreshBookInfo() {
        if (bookModel != null) {
            customerToolBar.setTitleText("");
            bookLayout.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(bookModel.getImg()).placeholder(R.mipmap.book_default_cover)
                    .error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover)
                    .into(bookCoverImageView);
            bookNameTextView.setText(bookModel.getName());
            bookAuthorTextView.setText(bookModel.getAuthor());
            bookWithStarLayout.setVisibility(View.VISIBLE);
            titleBookNameTextView.setText(bookModel.getName());
            int star = (int) bookModel.getMy_score();
            ratingBar.setRating(star);
            bigRatingBar.setRating(star);
        } else {
            bookWithStarLayout.setVisibility(View.GONE);
            bookLayout.setVisibility(View.GONE);
            customerToolBar.setTitleText("写动态");
        }

    }

    /**
     * Runs on a plain thread because Glide's get() blocks until the download finishes. Each cached
     * file path is added to localImagePaths and mapped to itself. Any exception ends the loop and
     * skips the refresh; paths added before the failure stay in the list.
     */
    private void cacheImageFiles(final List<String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String url : paths) {
                        // 以原始尺寸下载到本地缓存
                        File file = Glide.with(mContext)
                                .load(url)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        String absolutePath = file.getAbsolutePath();
                        localImagePaths.add(absolutePath);
                        compressedImagePaths.put(absolutePath, absolutePath);
                    }
                    // View updates must happen on the UI thread, so the refresh is posted back to
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPhotoViews();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Replaces ocrResult with the new intent's result and shows the quote. The OCR's book is
     * adopted only if no book is linked yet. getIntent() keeps returning the launch intent because
     * setIntent is not called, so the TrendItem check in the submit listener still sees the
     * original extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getDefault().post(new CloseOcrEvent());
        ocrResult = (OcrResult) intent.getSerializableExtra("OcrResult");
        if (ocrResult != null) {
            addPageTextView.setVisibility(View.VISIBLE);
            quoteLayout.setVisibility(View.VISIBLE);
            quoteContentEditText.setText(ocrResult.getWordsResult());
            if (bookModel == null) {
                bookModel = ocrResult.getBookModel();
                if (bookModel != null) {
                    loadBookScore(bookModel.getBid());
                }
            }
        }
    }

    private void initListeners() {

        // Needs at least one of text, quote or image. A non-empty quote also requires a linked
        // book. Whether to update or create is decided by the launch intent's TrendItem extra, not
        // by editState.
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                String content = inputEditText.getText().toString();
                String quote = quoteContentEditText.getText().toString();
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(quote) && localImagePaths.size() == 0) {
                    ToastUtils.showToast("请输入动态内容");
                } else if (bookModel == null && !TextUtils.isEmpty(quote)) {
                    ToastUtils.showToast("书摘需要关联图书");
                } else {
                    TrendItem editTrend = (TrendItem) getIntent().getSerializableExtra("TrendItem");
                    if (editTrend != null) {
                        updateTrend(editTrend.getTid() + "");

                    } else {
                        submitNewTrend();
                    }
                }
            }
        });

        // Assumes photoLayout's first four children are FrameLayouts containing the photo, remove,
        // upload-label and progress-bar ids. The upload label and progress bar are hidden because
        // images upload together with the post.
        for (int i = 0; i < 4; i++) {
            FrameLayout frame = (FrameLayout) photoLayout.getChildAt(i);
            final ImageView photo = (ImageView) frame.findViewById(R.id.ivCommentPhoto);
            ImageView remove = (ImageView) frame.findViewById(R.id.ivRemove);
            frame.findViewById(R.id.tvUpload).setVisibility(View.GONE);
            frame.findViewById(R.id.progressBar).setVisibility(View.GONE);
            // A final copy of i, so each click listener keeps its own slot number.
            final int index = i;
            photoFrames.add(frame);
            photoViews.add(photo);
            removeButtons.add(remove);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePager(index);
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(mContext);
                    popupWindow.setMessage("确定移除图片？");
                    popupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                        @Override
                        public void onConfirm(ConfirmPopupWindow window) {
                            // Removal is by slot index, so later images shift left one slot, and
                            // the refresh redraws every slot from the shortened list. For example,
                            // removing slot 1 of three moves the third image into slot 1.
                            localImagePaths.remove(index);
                            refreshPhotoViews();
                            imageChanged = true;
                            window.dismiss();
                        }

                        @Override
                        public void onCancel(ConfirmPopupWindow window) {
                            window.dismiss();
                        }
                    });
                    popupWindow.showAtAnchor(customerToolBar);
                }
            });
        }

        // Mirrors the chosen rating onto the small bar and collapses the panel after any change.
        bigRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                NewCreateTrendActivity.this.ratingBar.setRating(rating);
                bigRatingBar.setRating(rating);
                toggleRatingPanel(false);
            }
        });

        // Tapping the panel's background closes it without changing the rating.
        bigRattingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRatingPanel(false);
            }
        });
    }

    /**
     * Passes the full list of original paths and the tapped slot, so the pager opens on that
     * image.
     */
    private void openImagePager(int index) {
        Intent intent=new Intent(this,ImagePagerActivity.class);
        intent.putExtra("images",localImagePaths);
        intent.putExtra("image_index",index);
        startActivity(intent);
    }

    private MultipartBody.Part  getPart(String key,Object value){
        MediaType type;
        MultipartBody.Part part=null;
        if (value instanceof String) {
            part = MultipartBody.Part.createFormData(key, (String) value);
        } else if (value instanceof File) {
            File file = (File) value;
            type = MediaType.parse("image/*");
            RequestBody body = RequestBody.create(type, file);
            part = MultipartBody.Part.createFormData(key, file.getName(), body);
        } else {
            ToastUtils.showToast("参数异常");
        }
        return part;
    }

    private void submitNewTrend() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        // The progress dialog is shown only when there are images to upload. A text-only post
        // sends without it.
        if (localImagePaths.size() > 0) {
            progressDialog.setMessage("正在上传图片...");
            progressDialog.show();
        }

        List<MultipartBody.Part> parts = new ArrayList<>();

        // The rating is truncated to an int, so 4.5 stars sends "4", and zero leaves the star
        // field out entirely.
        int score = (int) ratingBar.getRating();
        if (score > 0) {
            MultipartBody.Part part= getPart("star",score+"");
            parts.add(part);
        }
        MultipartBody.Part part= getPart("content",inputEditText.getText().toString());
        parts.add(part);
        part=getPart("page",quotePage);
        parts.add(part);
        if (bookModel != null) {
            part=getPart("bid",bookModel.getBid()+"");
            parts.add(part);
        }
        if (ocrResult != null) {
            part=getPart("quote",quoteContentEditText.getText().toString());
            parts.add(part);
            part=getPart("ocrRecordIds",ocrResult.getOcrRecordId()+"");
            parts.add(part);
        }

        // Uses the compressed file when one is mapped, and otherwise the original. For example,
        // three images are sent as img1, img2 and img3.
        for (int i = 0; i < localImagePaths.size(); i++) {
            String originPath = localImagePaths.get(i);
            String key = "img" + (i + 1);
            if (compressedImagePaths.containsKey(originPath)) {
                part = getPart(key, new File(compressedImagePaths.get(originPath)));
                parts.add(part);
            } else {
                part = getPart(key,  new File(localImagePaths.get(i)));
                parts.add(part);
            }
        }

        // The request runs on the io scheduler, and its callbacks arrive on the main thread.
        ApiServiceHolder.getService().createTrend(parts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToast(t.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        handleResult((HttpResult<TrendItem>) result);
                    }

                    // Opens the new post's detail screen with its id as a string and IsNew set to
                    // true, then returns RESULT_OK and closes this screen.
                    public void handleResult(HttpResult<TrendItem> httpResult) {
                        ToastUtils.showToast("动态发表成功");
                        Intent intent = new Intent(mContext, TrendDetailActivity.class);
                        intent.putExtra("TrendId", httpResult.getResult().getTid() + "");
                        intent.putExtra("IsNew", true);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                });

    }

    /**
     * Builds the same fields as submitNewTrend, with tid first. Images are sent only when
     * imageChanged is true, together with imgChanged "1"; otherwise only imgChanged "0" is sent
     * and no image parts.
     */
    private void updateTrend(String tid) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在更新动态...");
        progressDialog.show();

        // Logs each original-to-compressed path mapping through SSFLog.e.
        for (Map.Entry<String, String> entry : compressedImagePaths.entrySet()) {
            SSFLog.e(entry.getKey() + "=", entry.getValue());
        }

        List<MultipartBody.Part> parts = new ArrayList<>();
        MultipartBody.Part part = getPart("tid",tid);
        parts.add(part);
        int score = (int) ratingBar.getRating();
        if (score > 0) {
            part=getPart("star",score+"");
            parts.add(part);
        }
        part=getPart("content",inputEditText.getText().toString());
        parts.add(part);
        part=getPart("page",quotePage+"");
        parts.add(part);
        if (bookModel != null) {
            part=getPart("bid",bookModel.getBid()+"");
            parts.add(part);
        }
        if (ocrResult != null) {
            part=getPart("quote",quoteContentEditText.getText().toString());
            parts.add(part);
            part=getPart("ocrRecordIds",ocrResult.getOcrRecordId()+"");
            parts.add(part);
        }
        if (imageChanged) {
            part=getPart("imgChanged","1");
            parts.add(part);
            // When images changed, the whole current list is re-sent, not only the changes, keyed
            // img1 onward in slot order.
            for (int i = 0; i < localImagePaths.size(); i++) {
                String originPath = localImagePaths.get(i);
                String key = "img" + (i + 1);
                if (compressedImagePaths.containsKey(originPath)) {
                    part = getPart(key, new File(compressedImagePaths.get(originPath)));
                    parts.add(part);
                } else {
                    part = getPart(key,  new File(localImagePaths.get(i)));
                    parts.add(part);
                }
            }
        } else {
            part=getPart("imgChanged","0");;
            parts.add(part);
        }
        ApiServiceHolder.getService().updateTrend(parts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable t) {
                        progressDialog.dismiss();
                        ToastUtils.showToast(t.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        handleResult((HttpResult<TrendItem>) result);
                    }

                    // Hands the post id back to the caller in the result intent, instead of
                    // opening a detail screen.
                    public void handleResult(HttpResult<TrendItem> httpResult) {
                        ToastUtils.showToast("动态修改成功");
                        String tid = httpResult.getResult().getTid() + "";
                        setResult(RESULT_OK, new Intent().putExtra("TrendId", tid));
                        finish();
                    }
                });

    }

    /**
     * Starts one compression for each path that has no mapping yet. Each compression opens its own
     * progress dialog, so three new images show three dialogs.
     */
    private void processPendingImages() {
        if (localImagePaths != null) {
            for (String path : localImagePaths) {
                if (!compressedImagePaths.containsKey(path)) {
                    compressImage(path);
                }
            }
        }
    }



    /**
     * Compresses on a new thread at THIRD_GEAR quality and maps the result to the original path on
     * the main thread.
     */
    private void compressImage(final String path) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("图片处理中...");
        progressDialog.show();
        File file = new File(path);
        // 压缩图片，结果在主线程回调
        ImageCompressor.with(mContext)
                .quality(ImageCompressor.THIRD_GEAR)
                .load(file)
                .asObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Marks the failure so later results stop waiting for the full set, and
                        // redraws the previews with whatever is mapped.
                        imageLoadFailed = true;
                        refreshPhotoViews();
                        progressDialog.dismiss();
                        ToastUtils.showToast(throwable.getMessage());
                    }

                    @Override
                    public void onNext(File file) {
                        handleCompressed(file);
                    }

                    // Until any image fails, the previews refresh only once every path has a
                    // mapping. With three images, the first two results do nothing and the third
                    // triggers the refresh. After a failure, every result refreshes.
                    public void handleCompressed(File file) {
                        compressedImagePaths.put(path, file.getAbsolutePath());
                        if (!imageLoadFailed) {
                            boolean allLoaded = true;

                            for (String path : localImagePaths) {
                                if (!compressedImagePaths.containsKey(path)) {
                                    allLoaded = false;
                                    break;
                                }
                            }
                            if (allLoaded) {
                                refreshPhotoViews();
                            }
                        } else {
                            refreshPhotoViews();
                        }
                    }
                });
    }

    /**
     * When editing, or when text, quote and image list are all empty, the screen closes at once.
     * Otherwise the user chooses: cancel closes without saving, and confirm writes a draft and
     * closes only if the save reports success.
     */
    @Override
    public void onBackPressed() {
        final String content = inputEditText.getText().toString();
        final String quote = quoteContentEditText.getText().toString();
        if (editState == editTrendFlag) {
            overridePendingTransition(0, R.anim.activity_out_from_bottom);
            finish();
        } else if (TextUtils.isEmpty(content) && TextUtils.isEmpty(quote) && localImagePaths.size() <= 0) {
            overridePendingTransition(0, R.anim.activity_out_from_bottom);
            finish();
        } else {
            new AlertDialog.Builder(mContext)
                    .setMessage("保存为草稿？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            overridePendingTransition(0, R.anim.activity_out_from_bottom);
                            finish();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The draft stores the rating truncated to an int, the page, the typed
                            // text, ocrResult, the image path list and the book. restoreFromDraft
                            // reads back the same fields.
                            TrendDraft draft = new TrendDraft();
                            draft.setScore((int) ratingBar.getRating());
                            draft.setQuotePage(quotePage);
                            draft.setInputString(content);
                            draft.setOcrResult(ocrResult);
                            draft.setLocalImagePath(localImagePaths);
                            draft.setBookModel(bookModel);
                            boolean saveSuccess = FileUtils.saveTrendDraft(mContext, draft);
                            if (saveSuccess) {

                                overridePendingTransition(0, R.anim.activity_out_from_bottom);
                                finish();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * One handler for every clickable control, dispatched by view id.
     */
    @OnClick({R.id.addPageTextView,R.id.bookWithStarLayout,R.id.clearStarImageView, R.id.deleteQuoteImageView, R.id.deleteBookImageView, R.id.addPicTextView, R.id.addExtractTextView, R.id.relateBookTextView})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.addPageTextView:
                // An empty page resets the label to its placeholder; anything else is shown with a
                // "P" prefix, so "12" appears as "P12".
                final EditQuotePagePopupWindow quotePagePopup=new EditQuotePagePopupWindow(mContext);
                quotePagePopup.setConfirmListener(new EditQuotePagePopupWindow.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        quotePage = quotePagePopup.getQuotePage();
                        if (quotePage.isEmpty()) {
                            addPageTextView.setText("页码");
                        } else {
                            addPageTextView.setText("P" + quotePage);
                        }
                        quotePagePopup.dismiss();
                    }
                });
                quotePagePopup.show(customerToolBar,quotePage);
                break;
            case R.id.bookWithStarLayout:
                // Opens the large rating panel with its slide-in animation.
                toggleRatingPanel(true);
                break;
            case R.id.clearStarImageView:
                // Zero on both bars means the star field is left out of the next submission.
                bigRatingBar.setRating(0);
                ratingBar.setRating(0);
                toggleRatingPanel(false);
                break;
            case R.id.deleteQuoteImageView:
                final ConfirmPopupWindow popupWindow1=new ConfirmPopupWindow(mContext);
                popupWindow1.setMessage("确定删除书摘？");
                popupWindow1.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                    @Override
                    public void onConfirm(ConfirmPopupWindow window) {
                        // Clears the quote text, hides its layout, and drops the page along with
                        // its label.
                        quoteContentEditText.setText("");
                        quoteLayout.setVisibility(View.GONE);
                        quotePage="";
                        addPageTextView.setVisibility(View.GONE);
                        popupWindow1.dismiss();
                    }

                    @Override
                    public void onCancel(ConfirmPopupWindow window) {
                        popupWindow1.dismiss();
                    }
                });
                popupWindow1.showAtAnchor(customerToolBar);
                break;
            case R.id.deleteBookImageView:
                final ConfirmPopupWindow popupWindow2 = new ConfirmPopupWindow(mContext);
                popupWindow2.setMessage("确定移除已关联图书？");
                popupWindow2.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                    @Override
                    public void onConfirm(ConfirmPopupWindow window) {
                        // Unlinking the book hides the card and rating row and restores the
                        // default title through refreshBookInfo.
                        bookModel = null;
                        refreshBookInfo();
                        popupWindow2.dismiss();
                    }

                    @Override
                    public void onCancel(ConfirmPopupWindow window) {
                        popupWindow2.dismiss();
                    }
                });
                popupWindow2.showAtAnchor(customerToolBar);
                break;
            case R.id.addPicTextView:
                // Passes the current list as SelectedData, and onActivityResult reads the new
                // selection back from the same key.
                intent=new Intent(mContext, MultiplePictureSelectActivity.class);
                intent.putExtra("SelectedData",localImagePaths);
                startActivityForResult(intent,pictureRequestCode);
                break;
            case R.id.addExtractTextView:
                // A linked book is handed to the OCR screen when one exists.
                intent = new Intent(mContext, OcrActivity.class);
                if (bookModel != null) {
                    intent.putExtra("BookModel", bookModel);
                }
                startActivityForResult(intent, ocrRequestCode);
                break;
            case R.id.relateBookTextView:
                intent = new Intent(mContext, RelatedBookActivity.class);
                startActivityForResult(intent, relatedBookRequestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Expanding makes the panel visible before the slide-in starts. Collapsing starts the
     * slide-out and hides the panel only in onAnimationEnd, so it stays on screen while it
     * animates.
     */
    private void toggleRatingPanel(boolean expand) {
        if (expand) {
            bigRattingLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.view_enter_from_top);
            bigRattingLayout.startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.view_out_from_top);
            bigRattingLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bigRattingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Shows the first four paths in order and hides the unused slots, loading the compressed file
     * when one is mapped. For example, two paths show slots 0 and 1 and hide 2 and 3. An empty
     * list hides the whole row; a null list leaves the views unchanged.
     */
    private void refreshPhotoViews() {
        if (localImagePaths != null) {
            if (localImagePaths.size() > 0) {
                photoLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    if (i < localImagePaths.size()) {
                        photoFrames.get(i).setVisibility(View.VISIBLE);
                        String originPath = localImagePaths.get(i);
                        if (compressedImagePaths.containsKey(originPath)) {
                            Glide.with(mContext).load(compressedImagePaths.get(originPath)).into(photoViews.get(i));
                        } else {
                            Glide.with(mContext).load(localImagePaths.get(i)).into(photoViews.get(i));
                        }
                    } else {
                        photoFrames.get(i).setVisibility(View.GONE);
                    }
                }
            } else {
                photoLayout.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of the picker keeps the current
        // state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pictureRequestCode:
                    Serializable list = data.getSerializableExtra("SelectedData");
                    if (list instanceof ArrayList) {
                        // The picker's list replaces the current one, and only paths without a
                        // mapping are compressed. imageChanged is set even when the selection is
                        // unchanged.
                        localImagePaths = (ArrayList<String>) list;
                        processPendingImages();
                    }
                    refreshPhotoViews();
                    imageChanged = true;
                    break;
                case relatedBookRequestCode:
                    // The returned book replaces the current one, and its card appears once the
                    // score request succeeds.
                    bookModel = (BookModel) data.getSerializableExtra("BookModel");
                    if (bookModel != null) {
                        loadBookScore(bookModel.getBid());
                    }
                    break;
            }
        }
    }

    /**
     * Fetches the user's score for the book and stores it as my_score, which makes refreshBookInfo
     * set both rating bars. A book unlinked before the reply arrives is left alone. Errors only
     * show a toast.
     */
    private void loadBookScore(String bookId) {
        ApiServiceHolder.getService().getBookScore(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showToast(t.getMessage());
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(HttpResult result) {
                        handleResult((HttpResult<BookScore>) result);
                    }

                    public void handleResult(HttpResult<BookScore> httpResult) {
                        BookScore score = httpResult.getResult();
                        if (bookModel == null) {
                            return;
                        }
                        bookModel.setMy_score(score.getScore());
                        refreshBookInfo();
                        // Posting waits for the pending layout pass, so the content height
                        // includes the newly shown book card. Scrolling to that height lands at
                        // the bottom, because ScrollView clamps the offset to its range.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {

                                int offset = scrollView.getChildAt(0).getHeight();
                                scrollView.smoothScrollTo(0, offset);
                            }
                        });
                    }
                });
    }
}
