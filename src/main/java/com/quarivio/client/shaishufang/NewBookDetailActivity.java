/*
 * Shows one book's detail page and lets the user act on it. onCreate builds the views first,
 * because every loader writes into them, and then loadBook fetches the book by the "bid" extra. A
 * successful load fans out to independent requests for reader avatars, short comments, book posts,
 * tags, purchase offers and, for a long enough ISBN, Douban reviews; each one fills or hides its
 * own section. The shared book field is the object that user actions (reading status, want list,
 * cart, tags, delete) read and change, and results from child screens come back through
 * onActivityResult. All loaders share one pull-to-refresh spinner through setLoading.
 */
package com.quarivio.client.shaishufang;

import android.Manifest;
import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.adapter.AvatarListAdapter;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.corebusiness.CommentListActivity;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.model.AmazonModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookCommentModel;
import com.quarivio.client.shaishufang.model.BookCommentsModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookPurchasesInfoModel;
import com.quarivio.client.shaishufang.model.BookRemovedModel;
import com.quarivio.client.shaishufang.model.BookReviewDetailModel;
import com.quarivio.client.shaishufang.model.BookReviewRecoverModel;
import com.quarivio.client.shaishufang.model.CartMsgModel;
import com.quarivio.client.shaishufang.model.CountModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.JdModel;
import com.quarivio.client.shaishufang.model.ListTotalResultModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.model.UserAvatars;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.DoubanCommentsResult;
import com.quarivio.client.shaishufang.ssfocr.OcrActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.SSFUtils;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.BottomPickerPopupWindow;
import com.quarivio.client.shaishufang.view.CollapsibleTextView2;
import com.quarivio.client.shaishufang.view.MyRecyclerView;
import com.quarivio.client.shaishufang.view.RandomTagsTextView;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.vo.BookComment;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NewBookDetailActivity extends BaseActivity implements OnClickListener {
    private TextView addCartButton;
    private ImageView bookCoverView;
    private TextView bookNameView;
    private TextView bookNameView2;
    private TextView bookDescView;
    /**
     * Current book. It starts as the "book" intent extra or as a stub holding only the bid, and a
     * successful loadBook replaces it. Click handlers read it when they fire, so they always see
     * the latest object.
     */
    private BookModel book;
    private List<UserModel> avatarUsers;
    private TextView headTitleView;
    private TextView addDateView;
    private TextView statusView;
    private TextView readingButton;
    private TextView readAlreadyButton;
    /**
     * Tags from the last successful loadTags, kept index-aligned with the children of tagsView so
     * removeTag can drop the same position from both; null until tags have loaded.
     */
    private ArrayList<TagModel> tags;
    private TextView wantButton;

    private String logTag = "NewBookDetailActivity";
    private AvatarListAdapter avatarAdapter;
    private MyRecyclerView horizontalList;
    private View readingStatusContainer;
    private View dateAndWantContainer;
    private UpdatePopupWindow updatePopup;
    private View wantAndCartContainer;
    private View operaButton;
    private RandomTagsTextView tagsView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set by onBackPressed so a request that fails after the user has left does not pop a retry
     * dialog over a closing screen.
     */
    boolean isLeaving = false;

    /**
     * Image options for photos attached to short comments: the same default picture while loading,
     * for an empty URL and on failure. Images are cached in memory and on disk and stretched to
     * the target view, and RGB_565 uses 2 bytes per pixel instead of 4 to cut memory.
     */
    protected DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.comment_pic_default).showImageForEmptyUri(R.mipmap.comment_pic_default)
            .showImageOnFail(R.mipmap.comment_pic_default).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                    bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Popup holding a tag's label with a delete button above it. It stays null until the first tag
     * is tapped and is replaced each time it is shown again.
     */
    PopupWindow tagPopup = null;

    private final int statusRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_book_detail_main);
        // initViews must run before loadBook, because loadBook's callbacks and the intent-extra
        // preview write into views found here.
        initViews();
        loadBook();
    }

    /**
     * Offers a retry that simply calls loadBook again. The isLeaving check keeps the dialog from
     * opening on a screen the user has already backed out of.
     */
    private void showLoadFailedDialog() {

        if (!isLeaving) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("加载失败，点击确定重试");
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    loadBook();
                }
            }).show();
        }

    }


    /**
     * Shows the cart result in a custom dialog layout whose button always opens CartActivity. On
     * success the dialog closes itself after 1500 ms; on failure it stays until the user taps
     * outside or taps the button.
     */
    private void showCartResultDialog(String msg, boolean success) {

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.add_cart_failed);

        ImageView ivTop = (ImageView) dialog.findViewById(R.id.ivTop);
        ivTop.setImageResource(R.mipmap.star_yellow);
        dialog.findViewById(R.id.tvCancel).setVisibility(View.GONE);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMessage.setText(msg);
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);
        tvConfirm.setText("查看");

        // Daemon timer (constructor argument true), so a pending task cannot keep the process
        // alive; it is cancelled from the task itself or from the button.
        final Timer timer = new Timer(true);
        if (success) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SSFLog.i(logTag, "Timer--");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }, 1500);
        }

        // Cancelling the timer first keeps the delayed task from later cancelling a dialog the
        // user has already dismissed here.
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                timer.cancel();
                dialog.cancel();
                Intent intent = new Intent(NewBookDetailActivity.this, CartActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Finds and wires the views, hides the sections that wait on network data (comments, Douban
     * reviews, want/cart row, creation date) and, when the caller passed a book, shows it at once
     * as a preview.
     */
    private void initViews() {

        initTopBar();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // The four-colour holo scheme is used above API level 14; at or below it the spinner uses
        // a single app colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);
        } else {
            refreshLayout.setColorSchemeResources(R.color.toolbar_bg_green);
        }

        // Pulling down reruns the whole load, which refreshes every section through loadBook's
        // success path.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBook();
            }
        });
        //初始化部分控件

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalList = (MyRecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        avatarUsers = new ArrayList<>();
        avatarAdapter = new AvatarListAdapter(this, avatarUsers);
        horizontalList.setLayoutManager(layoutManager);
        horizontalList.setAdapter(avatarAdapter);
        // The avatar list scrolls sideways inside a SwipeRefreshLayout. Disabling refresh on
        // finger down and enabling it again on finger up keeps a slightly diagonal swipe on the
        // list from starting a refresh.
        horizontalList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP: // 放开
                        refreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls normally.
                return false;
            }
        });

        bookCoverView = (ImageView) findViewById(R.id.ivBookCover);
        bookNameView = (TextView) findViewById(R.id.tvBookName);
        bookNameView2 = (TextView) findViewById(R.id.tvBookName2);
        bookNameView.setVisibility(View.GONE);
        bookDescView = (TextView) findViewById(R.id.tvBookDesc);
        findViewById(R.id.llCommentContainer).setVisibility(View.GONE);
        findViewById(R.id.llDouBanContainer).setVisibility(View.GONE);
        tagsView = (RandomTagsTextView) findViewById(R.id.random_bg_txtview);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Any touch on the page scroll view dismisses an open tag popup, so it does not float over
        // content that moves; false lets the scroll continue.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissTagPopup();
                return false;
            }
        });
        headTitleView = (TextView) findViewById(R.id.tvHeadTitle);
        findViewById(R.id.ll_create_date_container).setVisibility(View.GONE);
        addDateView = (TextView) findViewById(R.id.tvAddDate);
        statusView = (TextView) findViewById(R.id.tvStatus);
        readAlreadyButton = (TextView) findViewById(R.id.tvReadAlready);
        readingButton = (TextView) findViewById(R.id.tvIsReading);
        readingStatusContainer = findViewById(R.id.llReadingStatus);
        dateAndWantContainer = findViewById(R.id.llDateAndWant);

        wantAndCartContainer = findViewById(R.id.ll_want_and_cart);
        wantAndCartContainer.setVisibility(View.GONE);
        addCartButton = (TextView) findViewById(R.id.cbAddCart);
        addCartButton.setSelected(false);
        addCartButton.setOnClickListener(this);


        operaButton = findViewById(R.id.ivOpera);
        operaButton.setOnClickListener(this);

        // A book passed by the caller is drawn right away while the full record loads. Its
        // description is cleared so no partial text shows, and the reading-status row is skipped
        // because it depends on data only the server returns.
        BookModel bookExtra = (BookModel) getIntent().getSerializableExtra("book");
        if (bookExtra != null) {
            bookExtra.setDesc("");
            showBookInfo(bookExtra, false);
            findViewById(R.id.ivBookNotice).setVisibility(View.GONE);
        }

        // Read once here and captured by the click listener, so the notice is turned off at most
        // once per screen even though the preference is written on the first tap.
        final int noticeFlag = AppPrefs.getInt(this, "activity_book_detail_notice", 0);
        sourceFrom = getIntent().getStringExtra("from");
        // The floating button is hidden in both branches; showBookInfo makes it visible later once
        // the book is known to be held. Only screens not opened from BookReviewDetailActivity get
        // its click listener.
        if (BookReviewDetailActivity.class.getSimpleName().equals(sourceFrom)) {
            findViewById(R.id.fab_operation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fab_operation).setVisibility(View.GONE);
            findViewById(R.id.fab_operation).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(NewBookDetailActivity.this, "A01060127");
                    if (noticeFlag == 0) {
                        AppPrefs.putInt(NewBookDetailActivity.this, "activity_book_detail_notice", 1);
                        findViewById(R.id.ivBookNotice).setVisibility(View.GONE);
                    }


                    // From API 14 on, the button fades and turns -45 degrees over 300 ms while
                    // BookChoiceActivity starts; older versions start it at once without
                    // animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // The chooser starts in onAnimationStart rather than at the end, so it
                        // opens without waiting the 300 ms. onAnimationEnd hides the button, and
                        // onActivityResult for request 10086 brings it back.
                        v.animate().alpha(0.0f).rotation(-45).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                Intent intent = new Intent(NewBookDetailActivity.this, BookChoiceActivity.class);
                                NewBookDetailActivity.this.startActivityForResult(intent, 10086);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                findViewById(R.id.fab_operation).setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    } else {
                        Intent intent = new Intent(NewBookDetailActivity.this, BookChoiceActivity.class);
                        NewBookDetailActivity.this.startActivityForResult(intent, 10086);
                    }
                }
            });
        }

    }

    private void initTopBar() {
        findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Share sends whatever book is current; before loadBook succeeds that is the intent
        // preview or the stub that holds only the bid.
        findViewById(R.id.ivShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060101");
                Intent intent = new Intent();
                intent.setClass(NewBookDetailActivity.this, ShareBooksActivity.class);
                intent.putExtra("from", "book");
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the full book record by the "bid" intent extra. A stub book is created first so
     * click handlers never see null while the request is in flight.
     */
    private void loadBook() {
        String bid = getIntent().getStringExtra("bid");

        if (book == null) {
            book = new BookModel();
            book.setBid(bid);
        }
        // The spinner is not cleared on the success path here; it goes off when the first
        // follow-up loader's callback calls setLoading(false).
        setLoading(true);

        HttpUtils.get(this, "/api2/book/view?fmt=json&bid=" + bid, new SSFResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                BaseModel<BookModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookModel>>() {
                });
                // Result code "10000" is the only code treated as success throughout this screen;
                // other codes leave the page as it is.
                if (baseModel != null && "10000".equals(baseModel.getCode())) {
                    book = baseModel.getResult();
                    // A success response with no result leaves the screen, since there is nothing
                    // to show.
                    if (book == null) {
                        onBackPressed();
                    } else {
                        // The server's in_cart flag of 1 sets the cart button's selected state,
                        // which onClick later reads to decide between adding and removing.
                        if (1 == book.getIn_cart()) {
                            addCartButton.setSelected(true);
                            addCartButton.setText("已在购书单");
                        } else {
                            addCartButton.setSelected(false);
                            addCartButton.setText("购书单");
                        }
                        // After the book arrives, each section is requested independently and in
                        // parallel; they may finish in any order and each only touches its own
                        // views.
                        showBookInfo(book, true);
                        loadAvatars(book.getBid());
                        loadShortComments(book.getBid());
                        loadBookPosts();
                        loadTags(book.getBid());
                        loadPurchaseInfo(book.getBid());
                        // Douban reviews are requested only for an ISBN longer than 9 characters,
                        // so a 10- or 13-character ISBN qualifies and a null or shorter value is
                        // skipped.
                        if (book.getIsbn() != null && book.getIsbn().length() > 9) {
                            loadDoubanReviews(book.getIsbn());
                        }
                    }
                }
            }

            // A network or HTTP failure stops the spinner, offers a retry and shows the status
            // code.
            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                setLoading(false);
                showLoadFailedDialog();
                Toast.makeText(NewBookDetailActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the price offers for the book. A success fills the buy row; any other code only shows
     * the server's error text when there is one.
     */
    private void loadPurchaseInfo(String bid) {
        String url = "/api2/book/promo?fmt=json&bid=" + bid;
        SSFLog.i(logTag, url);
        HttpUtils.get(this, url, new SSFResponseHandler(null) {

            public void onFinish() {
                super.onFinish();
            }

            ;

            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                BaseModel<BookPurchasesInfoModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookPurchasesInfoModel>>() {
                });
                if (baseModel != null) {
                    if ("10000".equals(baseModel.getCode())) {
                        BookPurchasesInfoModel infoModel = baseModel.getResult();
                        showPurchaseInfo(infoModel);
                    } else if (!TextUtils.isEmpty(baseModel.getError())) {
                        Toast.makeText(NewBookDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                    }
                }
                super.onSuccess(statusCode, headers, content);
            }

            ;

        });
    }

    /**
     * Shows at most one buy link, from whichever seller chooseCheaperSeller returns. The row is
     * hidden for no offers, for no chosen seller, or when the chosen price cannot be formatted.
     */
    private void showPurchaseInfo(BookPurchasesInfoModel infoModel) {
        if (null == infoModel) {
            findViewById(R.id.llBuy).setVisibility(View.GONE);
        } else {
            AmazonModel amazon = infoModel.getAmazon();
            JdModel jd = infoModel.getJd();

            Object target = chooseCheaperSeller(jd, amazon);
            if (target == null) {
                findViewById(R.id.llBuy).setVisibility(View.GONE);
            } else if (target instanceof JdModel) {
                String priceFormat = SSFUtils.getPriceFormat(jd.getM_price());
                if (null == priceFormat) {
                    findViewById(R.id.llBuy).setVisibility(View.GONE);
                } else {
                    View llBuy = findViewById(R.id.llBuy);
                    llBuy.setVisibility(View.VISIBLE);
                    TextView tvBuy = (TextView) findViewById(R.id.tvBuy);
                    tvBuy.setText(Html.fromHtml(String.format(Locale.getDefault(), getString(R.string.shopping_cart), getString(R.string.jd), priceFormat)));
                    // The promo link is kept in the view's tag; onClick reads it back for the
                    // llBuy case and opens it in ShoppingWebViewActivity.
                    llBuy.setTag(jd.getPromo_and());
                    llBuy.setOnClickListener(this);

                    TextView tvSelf = (TextView) findViewById(R.id.tvSelf);
                    if (jd.isSelf()) {
                        tvSelf.setSelected(true);
                        tvSelf.setText(getString(R.string.self));
                    } else {
                        tvSelf.setSelected(false);
                        tvSelf.setText(getString(R.string.unself));
                    }
                }
            } else if (target instanceof AmazonModel) {
                // Same layout as the JD branch, but with the Amazon price, name string and promo
                // URL.
                String priceFormatInEuro = SSFUtils.getPriceFormat(amazon.getPrice());
                if (null == priceFormatInEuro) {
                    findViewById(R.id.llBuy).setVisibility(View.GONE);
                } else {
                    View llBuy = findViewById(R.id.llBuy);
                    llBuy.setVisibility(View.VISIBLE);
                    TextView tvBuy = (TextView) findViewById(R.id.tvBuy);
                    tvBuy.setText(Html.fromHtml(String.format(Locale.getDefault(), getString(R.string.shopping_cart), getString(R.string.amazon), priceFormatInEuro)));
                    llBuy.setTag(amazon.getPromo_url());
                    llBuy.setOnClickListener(this);

                    TextView tvSelf = (TextView) findViewById(R.id.tvSelf);
                    if (amazon.isSelf()) {
                        tvSelf.setSelected(true);
                        tvSelf.setText(getString(R.string.self));
                    } else {
                        tvSelf.setSelected(false);
                        tvSelf.setText(getString(R.string.unself));
                    }
                }
            }
        }

    }

    /**
     * Picks the seller to advertise and returns the JdModel, the AmazonModel or null. Stock
     * decides first, then whether the seller is self-operated, then the price.
     */
    private Object chooseCheaperSeller(JdModel jd, AmazonModel amazon) {
        Object target = jd;

        // Neither seller in stock (or both null): nothing is shown.
        if ((jd != null && jd.isStock()) || (amazon != null && amazon.isStock())) {
            // This test is false only when JD is in stock and Amazon is not, and then the JD offer
            // is returned as set above.
            if ((jd == null || !jd.isStock()) || (amazon != null && amazon.isStock())) {
                // False only when Amazon is in stock and JD is not, which selects Amazon; together
                // with the two outer tests, reaching the body means both sellers are in stock.
                if ((jd != null && jd.isStock()) || (amazon == null || !amazon.isStock())) {
                    // both in stock: prefer the self-operated seller, then the lower price
                    if (!jd.isSelf() || amazon.isSelf()) {
                        // Amazon self-operated and JD not: Amazon wins without a price check.
                        // Otherwise both or neither are self-operated and the price decides.
                        if (!jd.isSelf() && amazon.isSelf()) {
                            target = amazon;
                        } else {
                            // A missing or unparsable price stays 0.0 and counts as "no price".
                            double jdPrice = 0.0, amazonPrice = 0.0;
                            if (!TextUtils.isEmpty(jd.getM_price())) {
                                try {
                                    jdPrice = Double.parseDouble(jd.getM_price());
                                } catch (Exception ex) {

                                }
                            }
                            if (!TextUtils.isEmpty(amazon.getPrice())) {
                                try {
                                    amazonPrice = Double.parseDouble(amazon.getPrice());
                                } catch (Exception ex) {

                                }
                            }
                            // Example: JD "35.5" and Amazon "32" gives Amazon; equal prices keep
                            // JD because of <=; JD "30" with no Amazon price keeps JD; no price on
                            // either side returns null.
                            if (jdPrice == 0 && amazonPrice == 0) {
                                target = null;
                                jd = null;
                            } else if (jdPrice == 0) {
                                target = amazon;
                            } else if (amazonPrice != 0) {
                                if (jdPrice <= amazonPrice) {
                                    target = jd;
                                } else {
                                    target = amazon;
                                }
                            }
                        }
                    }
                } else {
                    target = amazon;
                }
            }
        } else {
            jd = null;
            target = null;
        }


        return target;
    }

    /**
     * Fills the header and info block from a book. It is called with the preview
     * (showReadingStatus false) and again with the full record (true). Empty or null author,
     * publisher and date fall back to the no-data string.
     */
    protected void showBookInfo(BookModel book, boolean showReadingStatus) {
        String bookName = book.getName();
        String bookAuthor = book.getAuthor();
        String publisherName = book.getPress();
        String publisherDate = book.getPublictime();
        String addDate = book.getCreatetime();
        String desc = book.getDesc();

        headTitleView.setText(bookName);
        bookNameView2.setText(bookName);
        String noData = getString(R.string.no_data);
        if (bookAuthor != null && bookAuthor.length() >= 1) {
            ((TextView) findViewById(R.id.tvBookAuthor)).setText(bookAuthor);
        } else {
            ((TextView) findViewById(R.id.tvBookAuthor)).setText(noData);
        }

        if (publisherName != null && publisherName.length() >= 1) {
            ((TextView) findViewById(R.id.tvPublisher)).setText(publisherName);
        } else {
            ((TextView) findViewById(R.id.tvPublisher)).setText(noData);
        }

        if (publisherDate != null && publisherDate.length() >= 1) {
            ((TextView) findViewById(R.id.tvPublisherDate)).setText(publisherDate);
        } else {
            ((TextView) findViewById(R.id.tvPublisherDate)).setText(noData);
        }

        String hold = book.getHold();
        // The creation-date container stays hidden in both branches; only the text of addDateView
        // is filled here, and showReadingStatus decides whether that view shows.
        if (addDate != null && addDate.length() >= 1 && !"0".equals(hold)) {

            findViewById(R.id.ll_create_date_container).setVisibility(View.GONE);

            addDateView.setText(TimeUtil.getFormatDate(addDate));
            addDateView.append("入库");
        } else {
            findViewById(R.id.ll_create_date_container).setVisibility(View.GONE);
        }
        // A hold of "0" hides the floating button and the more-actions button, so tags, notes,
        // status and delete are offered only for a held book.
        if ("0".equals(hold)) {
            findViewById(R.id.fab_operation).setVisibility(View.GONE);
            operaButton.setVisibility(View.GONE);
        } else {
            // Held books get the floating button unless the page was opened from a book review
            // detail. The one-time notice shows only while the preference is still 0 and hold is
            // exactly "1".
            if (!BookReviewDetailActivity.class.getSimpleName().equals(sourceFrom)) {
                findViewById(R.id.fab_operation).setVisibility(View.VISIBLE);
                final int noticeFlag = AppPrefs.getInt(this, "activity_book_detail_notice", 0);
                if (noticeFlag == 0 && "1".equals(hold)) {
                    findViewById(R.id.ivBookNotice).setVisibility(View.VISIBLE);
                }
            }
            operaButton.setVisibility(View.VISIBLE);
        }

        // Descriptions over 10 lines are cut to 10 with a shadow and become tappable; onClick
        // toggles between 10 and 100 lines using descMaxLines.
        if (desc != null && desc.trim().length() >= 1) {
            bookDescView.setText(Html.fromHtml((desc)));
            if (bookDescView.getLineCount() > 10) {
                findViewById(R.id.ivShadow).setVisibility(View.VISIBLE);
                bookDescView.setOnClickListener(this);
                bookDescView.setMaxLines(10);
            } else {
                findViewById(R.id.ivShadow).setVisibility(View.GONE);
            }
        } else {
            bookDescView.setText(getString(R.string.no_desc));
        }

        // When the cover URL equals this fixed image address, the book name is drawn as text over
        // the cover; any other URL hides that text view.
        if ("http://books.example/assets/books/none.png".equals(book.getImg())) {
            bookNameView.setVisibility(View.VISIBLE);
            bookNameView.setText(book.getName());
        } else {
            findViewById(R.id.tvBookName).setVisibility(View.GONE);
        }

        imageloader.displayImage(book.getImg(), bookCoverView, options);
        bookCoverView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openCover();
            }

        });

        // The info block and the more-info icon both open BookMoreActivity with the book as it is
        // at click time.
        findViewById(R.id.ll_book_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060102");
                Intent intent = new Intent(NewBookDetailActivity.this, BookMoreActivity.class);
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });
        findViewById(R.id.ivMoreInfo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060102");
                Intent intent = new Intent(NewBookDetailActivity.this, BookMoreActivity.class);
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });

        if (showReadingStatus) {
            showReadingStatus(book);
        }

    }

    /**
     * 显示我的阅读状态
     */
    private void showReadingStatus(final BookModel book) {
        // Sets the reading-status area from hold and status. For a held book, status "1" and "2"
        // show a label that opens ReadingStatusActivity, and "0" shows the two status buttons; any
        // other status leaves the views as they were.
        if (book == null) {
            return;
        }

        String status = book.getStatus();

        if ("1".equals(book.getHold())) { //在我的书房
            wantAndCartContainer.setVisibility(View.GONE);
            addDateView.setVisibility(View.VISIBLE);
            // The date label gets a "| " separator so the status label placed after it reads as
            // one line; tapping the row opens the status editor with request code 2.
            if ("1".equals(status)) {
                readingStatusContainer.setVisibility(View.GONE);
                addDateView.setText(TimeUtil.getFormatDate(book.getCreatetime()));
                addDateView.append("入库");
                addDateView.append("| ");
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("在读");
                dateAndWantContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(NewBookDetailActivity.this, ReadingStatusActivity.class);
                        intent.putExtra("book", book);
                        startActivityForResult(intent, 2);
                    }
                });
            } else if ("2".equals(status)) {
                readingStatusContainer.setVisibility(View.GONE);
                addDateView.setText(TimeUtil.getFormatDate(book.getCreatetime()));
                addDateView.append("入库");
                addDateView.append("| ");
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("已读");
                dateAndWantContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(NewBookDetailActivity.this, ReadingStatusActivity.class);
                        intent.putExtra("book", book);
                        startActivityForResult(intent, 2);
                    }
                });
            } else if ("0".equals(status)) {
                addDateView.setText(TimeUtil.getFormatDate(book.getCreatetime()));
                addDateView.append("入库");
                dateAndWantContainer.setOnClickListener(null);
                statusView.setVisibility(View.INVISIBLE);

                //setListeners for reading status buttons
                readingStatusContainer.setVisibility(View.VISIBLE);
                readingButton.setOnClickListener(this);
                readAlreadyButton.setOnClickListener(this);
            }

        } else { //不在我的书房
            // Every hold other than "1" shows the want/cart row instead. The want checkbox is
            // checked only for status "4", and onClick flips between removing the book and marking
            // it wanted.
            wantAndCartContainer.setVisibility(View.VISIBLE);
            readingStatusContainer.setVisibility(View.GONE);
            addDateView.setVisibility(View.GONE);
            CheckBox checkWant = (CheckBox) findViewById(R.id.cbWant);
            if ("4".equals(status)) {
                checkWant.setChecked(true);
                checkWant.setOnClickListener(this);
            } else {
                checkWant.setChecked(false);
                checkWant.setOnClickListener(this);
            }
        }
    }

    /**
     * Before starting a new review, checks for a saved review draft in preferences. The new-review
     * screen opens directly when there is no draft, the draft cannot be read or has no book, or
     * the draft belongs to this same book; only a draft for a different book prompts the user.
     */
    private void checkReviewDraft() {
        String str = AppPrefs.getString(this, "BOOK_REVIEW_DRAFT", null);
        final BookReviewRecoverModel recoverModel;
        if (!TextUtils.isEmpty(str)) {
            recoverModel = JsonUtils.fromJson(str, BookReviewRecoverModel.class);
            String previousBid = null;
            if (book != null) {
                previousBid = book.getBid();
            }
            if (recoverModel == null || recoverModel.getBook() == null || (recoverModel.getBook().getBid().equals(previousBid))) {
                openNewReview();
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // The draft time is shown only for a positive timestamp, formatted as "yyyy-MM-dd
                // HH:mm:ss" in the device locale.
                String timeStr = "";
                Long timeStamp = recoverModel.getTimeStamp();
                if (timeStamp > 0) {
                    timeStr = format.format(new Date(timeStamp));
                }
                builder.setCancelable(false);
                StringBuffer msg = new StringBuffer();
                msg.append("是否要继续编辑上一个的草稿?\n");
                if (recoverModel.getBook() != null) {
                    msg.append("《").append(recoverModel.getBook().getName()).append("》\n");
                }
                msg.append(timeStr);
                builder.setMessage(msg.toString());
                // Choosing no clears the stored draft by writing an empty string and opens a fresh
                // review of the current book.
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AppPrefs.putString(NewBookDetailActivity.this, "BOOK_REVIEW_DRAFT", "");
                        openNewReview();
                        dialog.cancel();
                    }
                }).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Choosing yes resumes the draft on its own book, passing the recover model
                    // and isDifferentBook true to the review screen; request code 10050 matches
                    // the other review launches.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setClass(NewBookDetailActivity.this, BookReviewActivity5.class);
                        intent.putExtra("book", recoverModel.getBook());
                        intent.putExtra("reviewRecoverModel", recoverModel);
                        intent.putExtra("isDifferentBook", true);
                        startActivityForResult(intent, 10050);
                    }
                }).show();

            }

        } else {
            openNewReview();
        }

    }

    private void openNewReview() {
        Intent intent = new Intent();
        intent.setClass(NewBookDetailActivity.this, BookReviewActivity5.class);
        intent.putExtra("book", book);
        NewBookDetailActivity.this.startActivityForResult(intent, 10050);
    }


    /**
     * Loads the users who recently added this book and shows their avatars in the horizontal list;
     * an empty user list hides both the list and its caption.
     */
    private void loadAvatars(String bookId) {
        setLoading(true);
        HttpUtils.get(this, "/api2/books/getLastByBid/bid/" + bookId + "?fmt=json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                setLoading(false);
                // Decodes the body with the platform default charset, since this handler receives
                // raw bytes rather than text.
                String content = new String(body);
                SSFLog.i(logTag, content);
                UserAvatars avatars = JsonUtils.fromJson(content, UserAvatars.class);
                if (avatars != null && "10000".equals(avatars.getCode())) {
                    avatarUsers = avatars.getResult().getUsers();
                    // The adapter gets the new list object directly; the field avatarUsers is
                    // reassigned too, so both point to the same list.
                    if (avatarUsers != null && avatarUsers.size() > 0) {
                        avatarAdapter.setUsers(avatarUsers);
                        avatarAdapter.notifyDataSetChanged();

                    } else {
                        findViewById(R.id.tvBookCollect).setVisibility(View.GONE);
                        horizontalList.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                setLoading(false);
            }

        });
    }


    /**
     * Asks for the first page of short comments, 5 per page, which is also the number of comment
     * slots on the page. It runs on the first load and again after every status change.
     */
    private void loadShortComments(String bookId) {
        setLoading(true);
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("bid", bookId);
        params.add("page_index", "1");
        params.add("page_size", "5");
        HttpUtils.get(this, "/api2/comments/short", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                setLoading(false);
                BaseModel<BookCommentsModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookCommentsModel>>() {
                });
                if (baseModel != null && "10000".equals(baseModel.getCode())) {
                    BookCommentsModel comments = baseModel.getResult();
                    showShortComments(comments);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                setLoading(false);

            }

        });

    }

    /**
     * Fills up to five post slots. The server is asked for 6 posts, so a sixth item shows that
     * more exist and turns on the "all reviews" link.
     */
    private void showBookReviews(ListTotalResultModel<BookReviewDetailModel> model) {
        // Total is a string, and "0", a null list or an empty list all hide the whole section.
        if ("0".equals(model.getTotal()) || model.getList() == null || model.getList().size() < 1) {
            findViewById(R.id.llCommentContainer2).setVisibility(View.GONE);
        } else {
            int visibleCount = model.getList().size();
            final ArrayList<BookReviewDetailModel> list = model.getList();
            findViewById(R.id.llCommentContainer2).setVisibility(View.VISIBLE);
            TextView tvAllComments = (TextView) findViewById(R.id.tvAllComments2);
            tvAllComments.setText(String.format(Locale.getDefault(), getString(R.string.comment_book_review_num), model.getTotal()));

            // Example: 6 posts returned shows the link and fills 5 slots; 3 returned hides the
            // link, fills 3 slots and hides the other 2.
            if (visibleCount > 5) {
                tvAllComments.setVisibility(View.VISIBLE);
                tvAllComments.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewBookDetailActivity.this, BookReviewListActivity.class);
                        intent.putExtra("bid", book.getBid());
                        startActivityForResult(intent, 10050);
                    }
                });
                visibleCount = 5;
            } else {
                findViewById(R.id.tvAllComments2).setVisibility(View.GONE);
            }

            final int[] viewIds = {R.id.include_comment11, R.id.include_comment22, R.id.include_comment33,
                    R.id.include_comment44, R.id.include_comment55};
            // Each slot is an included layout with the same child IDs, so lookups are done inside
            // the slot view rather than on the activity.
            for (int i = 0; i < visibleCount; i++) {
                View commentView = findViewById(viewIds[i]);
                commentView.setVisibility(View.VISIBLE);
                ImageView ivAvatar = (ImageView) commentView.findViewById(R.id.ivAvatar);
                TextView tvTime = (TextView) commentView.findViewById(R.id.tvCommentTime);
                TextView tvAuthor = (TextView) commentView.findViewById(R.id.tvUsername);
                TextView tvContent = (TextView) commentView.findViewById(R.id.tvCommentContent);
                RatingBar ratingBar = (RatingBar) commentView.findViewById(R.id.ratingBar);
                final BookReviewDetailModel review = list.get(i);
                String scoreStr = review.getScore();
                // Posts without a score hide the rating bar instead of showing zero stars.
                if (!TextUtils.isEmpty(scoreStr)) {
                    ratingBar.setRating(Float.valueOf(scoreStr));
                } else {
                    ratingBar.setVisibility(View.GONE);
                }
                TextView titleView = (TextView) commentView.findViewById(R.id.tvCommentTitle);
                String titleStr = review.getTitle();
                if (TextUtils.isEmpty(titleStr)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(titleStr);
                }
                String detail = review.getSummary();

                // Tapping a post opens its detail with request code 10050, the same as the other
                // review screens started here.
                commentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(NewBookDetailActivity.this, "A01060126");
                        Intent intent = new Intent(NewBookDetailActivity.this, BookReviewDetailActivity.class);
                        intent.putExtra("id", review.getId());
                        startActivityForResult(intent, 10050);
                    }
                });
                imageloader.displayImage(review.getUser().getHeadurl(), ivAvatar, optionsAvatar);

                ivAvatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewBookDetailActivity.this, OthersHomeActivity2.class);
                        intent.putExtra("shaishufang.uid", review.getUser().getUid());
                        startActivity(intent);
                    }
                });
                tvTime.setText(review.getCreated_at());
                tvAuthor.setText(review.getUser().getUsername());
                String summary = review.getSummary();
                if (TextUtils.isEmpty(summary)) {
                    tvContent.setText("暂无摘要");
                } else {
                    tvContent.setText(Html.fromHtml(summary));
                }

            }

            // Slots past the shown count are hidden, so a refresh with fewer posts does not leave
            // older entries on screen.
            for (int i = visibleCount; i < 5; i++) {
                findViewById(viewIds[i]).setVisibility(View.GONE);
            }
        }
    }


    private String sourceFrom;

    /**
     * Fills up to five short-comment slots. The section appears only when the total is above 0 and
     * the list has at least one item; with five or more, the "all comments" link shows the server
     * total and opens CommentListActivity.
     */
    protected void showShortComments(BookCommentsModel comments) {
        List<BookCommentModel> commentsList = comments != null ? comments.getComments() : null;
        if (comments != null && comments.getTotal() > 0 && commentsList != null && commentsList.size() >= 1) {
            findViewById(R.id.llCommentContainer).setVisibility(View.VISIBLE);

            int visibleCount = commentsList.size();
            if (visibleCount >= 5) {
                TextView tvAllComments = (TextView) findViewById(R.id.tvAllComments);
                tvAllComments.setText(String.format(Locale.getDefault(), getString(R.string.short_comments_nums), String.valueOf(comments.getTotal())));
                tvAllComments.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(NewBookDetailActivity.this, "A01060107");
                        Intent intent = new Intent();
                        intent.setClass(NewBookDetailActivity.this, CommentListActivity.class);
                        intent.putExtra("bid", book.getBid());
                        startActivity(intent);
                    }
                });
                tvAllComments.setVisibility(View.VISIBLE);
                visibleCount = 5;
            } else {
                findViewById(R.id.tvAllComments).setVisibility(View.GONE);
            }

            final int[] commentIds = {R.id.include_comment1, R.id.include_comment2, R.id.include_comment3, R.id.include_comment4, R.id.include_comment5};
            for (int i = 0; i < visibleCount; i++) {
                View commentView = findViewById(commentIds[i]);
                commentView.setVisibility(View.VISIBLE);
                ImageView ivAvatar = (ImageView) commentView.findViewById(R.id.ivAvatar);
                TextView tvTime = (TextView) commentView.findViewById(R.id.tvCommentTime);
                TextView tvAuthor = (TextView) commentView.findViewById(R.id.tvUsername);
                CollapsibleTextView2 tvContent = (CollapsibleTextView2) commentView.findViewById(R.id.tvCommentContent);
                final BookCommentModel comment = commentsList.get(i);
                commentView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(NewBookDetailActivity.this, "A01060106");
                        // A tid of "0" means the comment has no timeline entry to open, so a
                        // failure popup is shown instead of a request.
                        if ("0".equals(comment.getTid())) {
                            new UpdatePopupWindow(NewBookDetailActivity.this)
                                    .updateFailed(getResources().getString(R.string.no_relative_status));
                        } else {
                            loadTimelineItem(comment.getTid());
                        }
                    }
                });

                imageloader.displayImage(comment.getHeadurl(), ivAvatar, optionsAvatar);
                ivAvatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewBookDetailActivity.this, OthersHomeActivity2.class);
                        intent.putExtra("shaishufang.uid", comment.getUid());
                        startActivity(intent);
                    }
                });

                tvTime.setText(TimeUtil.getCommentDateFormat(comment.getDate()));
                tvAuthor.setText(comment.getAuthor());
                // The collapsible view is always hidden; its text is still set, and tvTypeText is
                // what displays the comment.
                tvContent.setVisibility(View.GONE);
                tvContent.setDesc(comment.getText(), TextView.BufferType.NORMAL);
                TextView tvTypeText = (TextView) commentView.findViewById(R.id.tvTypeContent);

                // With an action text, the label shows the action followed by the comment text;
                // without one, it shows the text alone, or hides when the text is blank.
                if (!TextUtils.isEmpty(comment.getAction_text())) {
                    tvTypeText.setText(comment.getAction_text());
                    tvTypeText.append(comment.getText());
                    tvContent.setVisibility(View.GONE);
                } else {
                    String orginal = comment.getText();
                    if (orginal != null && !TextUtils.isEmpty(orginal.trim())) {
                        tvTypeText.setText(comment.getText());
                    } else {
                        tvTypeText.setVisibility(View.GONE);
                    }
                }

                // The quote block shows only for a non-empty quote. The quoted-comment branch sets
                // the label's text again, or hides it when the text is blank.
                String quote = comment.getQuote();
                if (TextUtils.isEmpty(quote)) {
                    commentView.findViewById(R.id.llQuote).setVisibility(View.GONE);
                } else {
                    commentView.findViewById(R.id.llQuote).setVisibility((View.VISIBLE));
                    TextView tvQuote = (TextView) commentView.findViewById(R.id.tvQuote);
                    String orginal = comment.getText();
                    if (orginal != null && TextUtils.isEmpty(orginal.trim())) {
                        tvTypeText.setVisibility(View.GONE);
                    } else {
                        tvTypeText.setText(comment.getText());
                    }
                    if (TextUtils.isEmpty(quote)) {
                        tvQuote.setVisibility(View.GONE);
                    } else {
                        tvQuote.setText(quote);
                    }
                }

                // Photos fill a first row of three places and a second row of two. Up to three
                // photos use the first row (places 1, 2 and 1_3); four or more use places 1 and 2,
                // then 3 and 4 on the second row. A fifth photo and beyond get no view.
                List<String> photos = comment.getUrls();
                if (photos == null || photos.size() < 1) {
                    commentView.findViewById(R.id.include_comment_photos).setVisibility(View.GONE);
                } else {
                    commentView.findViewById(R.id.include_comment_photos).setVisibility(View.VISIBLE);
                    ImageView ivCameraPhoto1 = (ImageView) commentView.findViewById(R.id
                            .ivCameraShow1);
                    ImageView ivCameraPhoto2 = (ImageView) commentView.findViewById(R.id
                            .ivCameraShow2);
                    ImageView ivCameraPhoto3 = (ImageView) commentView.findViewById(R.id
                            .ivCameraShow3);
                    ImageView ivCameraPhoto4 = (ImageView) commentView.findViewById(R.id
                            .ivCameraShow4);
                    ImageView ivCameraPhoto1_3 = (ImageView) commentView.findViewById(R.id
                            .ivCameraShow1_3);
                    commentView.findViewById(R.id.llImage1);
                    View llImage2 = commentView.findViewById(R.id.llImage2);
                    llImage2.setVisibility(View.GONE);
                    // Places start as INVISIBLE, not GONE, so an unused place still keeps its
                    // width and the shown photos keep their positions.
                    ivCameraPhoto1_3.setVisibility(View.INVISIBLE);
                    ivCameraPhoto2.setVisibility(View.INVISIBLE);
                    ivCameraPhoto3.setVisibility(View.INVISIBLE);
                    ivCameraPhoto4.setVisibility(View.INVISIBLE);
                    if (photos.size() > 3) {
                        llImage2.setVisibility(View.VISIBLE);
                    }
                    // Every URL goes into the array, including any past the fourth, so tapping a
                    // photo opens a pager over the whole list at that photo's index.
                    final String[] photoUrls = new String[photos.size()];
                    for (int j = 0; j < photos.size(); j++) {
                        photoUrls[j] = photos.get(j);
                        switch (j) {
                            case 0:
                                ivCameraPhoto1.setVisibility(View.VISIBLE);
                                showCommentPhoto(photos.get(j), ivCameraPhoto1, photoUrls, j);
                                break;
                            case 1:
                                ivCameraPhoto2.setVisibility(View.VISIBLE);
                                showCommentPhoto(photos.get(j), ivCameraPhoto2, photoUrls, j);
                                break;
                            case 2:
                                if (photos.size() <= 3) {
                                    ivCameraPhoto1_3.setVisibility(View.VISIBLE);
                                    showCommentPhoto(photos.get(j), ivCameraPhoto1_3, photoUrls, j);
                                } else {
                                    ivCameraPhoto3.setVisibility(View.VISIBLE);
                                    showCommentPhoto(photos.get(j), ivCameraPhoto3, photoUrls, j);
                                }
                                break;
                            case 3:
                                ivCameraPhoto4.setVisibility(View.VISIBLE);
                                showCommentPhoto(photos.get(j), ivCameraPhoto4, photoUrls, j);
                                break;
                        }

                    }
                }


            }

            for (int i = visibleCount; i < 5; i++) {
                findViewById(commentIds[i]).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Loads a photo into its view and makes a tap open the full-screen pager at visibleIndex
     * within photoUrls.
     */
    public void showCommentPhoto(String photoUrl, ImageView imageView, final String[]
            photoUrls, final int visibleIndex) {

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(photoUrls, visibleIndex);
            }
        });

        imageloader.displayImage(photoUrl, imageView, photoOptions);
    }


    private void openImageViewer(String[] urls, int index) {

        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images", urls);
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    /**
     * Fetches one timeline entry by id and opens its first item in TrendsDetailActivity3 with
     * request code 2, so the comments and status refresh on return through the result code 2 case.
     */
    public void loadTimelineItem(String tid) {
        String url = "/api2/timeline/gettimelinebyid/id/" + tid + "?fmt=json";
        setLoading(true);
        HttpUtils.get(this, url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                setLoading(false);
                BaseModel<TimeLineModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<TimeLineModel>>() {
                });
                if (baseModel != null && "10000".equals(baseModel.getCode()) && baseModel.getResult() != null) {
                    List<FriendsTrendModel> trends = baseModel.getResult().getTimeline();
                    if (trends != null && trends.size() > 0) {
                        FriendsTrendModel trendModel = trends.get(0);
                        Intent intent = new Intent();
                        intent.setClass(NewBookDetailActivity.this, TrendsDetailActivity3.class);
                        intent.putExtra("trends", trendModel);
                        startActivityForResult(intent, 2);
                    } else {
                        new UpdatePopupWindow(NewBookDetailActivity.this)
                                .updateFailed(getResources().getString(R.string.no_relative_status));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                setLoading(false);
            }
        });
    }

    /**
     * Asks for the first page of book posts with size 6, one more than the five slots, so
     * showBookReviews can tell that more posts exist.
     */
    private void loadBookPosts() {
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("bid", book.getBid());
        params.add("page_index", "1");
        params.add("page_size", "6");
        HttpUtils.get(this, "/api2/bookpost/list", params, new SSFResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                BaseModel<ListTotalResultModel<BookReviewDetailModel>> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<ListTotalResultModel<BookReviewDetailModel>>>() {
                });
                if (baseModel != null) {
                    if ("10000".equals(baseModel.getCode())) {
                        ListTotalResultModel<BookReviewDetailModel> model = baseModel.getResult();
                        if (null == model) {
                            return;
                        }
                        showBookReviews(model);
                    }
                    super.onSuccess(statusCode, headers, content);
                }
            }
        });
    }


    /**
     * Fetches up to five Douban reviews for the ISBN as XML, using the key stored in preferences
     * under "doubanapi". The request params built here are not sent, and a failure leaves the
     * section hidden.
     */
    private void loadDoubanReviews(String isbn) {
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("isbn", isbn);
        setLoading(true);
        final DoubanCommentsResult douBanComments = new DoubanCommentsResult();
        String url = "http://api.douban.com/book/subject/isbn/" + isbn + "/reviews?start-index=1&apikey=" + AppPrefs.getString(this, "doubanapi", null) + "&max-results=5";
        SSFLog.i(logTag, "url--" + url);
        HttpUtils.getWithGivenUrl(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Parsing fills douBanComments through its SAX handler; showing then reads
                // whatever was filled, which may be partial if parsing stopped on an error.
                parseDoubanXml(douBanComments, responseBody);
                showDoubanComments(douBanComments);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        });
    }

    /**
     * Runs a SAX parse of the response bytes with the result's handler receiving both content and
     * error callbacks. Parse, configuration and I/O errors are printed and swallowed, so the
     * caller always continues to display.
     */
    private void parseDoubanXml(ApiResponse mApiResponse, byte[] responseBody) {
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // External general and parameter entities are turned off where the parser supports
            // these features, so the response cannot make the parser fetch other resources. A
            // parser that rejects the switch still parses.
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // the parser does not support switching these features
            }
            reader.setContentHandler(mApiResponse.getHandler());
            reader.setErrorHandler(mApiResponse.getHandler());
            reader.parse(new InputSource(new ByteArrayInputStream(responseBody)));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same five-slot pattern as the short comments: shown only with at least one review, with a
     * "more" link carrying the total from five items up. Tapping a slot passes its fields and the
     * book name to BookDetailDoubanCommentDetailActivity.
     */
    protected void showDoubanComments(DoubanCommentsResult comments) {
        ArrayList<BookComment> commentsList = comments.getComments();
        if (comments != null && commentsList != null && commentsList.size() >= 1) {
            findViewById(R.id.llDouBanContainer).setVisibility(View.VISIBLE);
            int visibleCount = commentsList.size();
            if (visibleCount >= 5) {
                TextView tvMoreDoubanComments = (TextView) findViewById(R.id.tvMoreDouBanComments);
                tvMoreDoubanComments.setText(String.format(Locale.getDefault(), getString(R.string.douban_comments_nums), comments.getTotal()));
                tvMoreDoubanComments.setVisibility(View.VISIBLE);
                TextView tvDouBanComments = (TextView) findViewById(R.id.tvDouBanComments);


                tvMoreDoubanComments.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(NewBookDetailActivity.this, "A01060109");
                        Intent intent = new Intent();
                        intent.setClass(NewBookDetailActivity.this, BookDetailCommentListActivity.class);
                        intent.putExtra("shaishufang.to", "douban");
                        intent.putExtra("shaishufang.isbn", book.getIsbn());
                        intent.putExtra("shaishufang.bookName", book.getName());
                        startActivity(intent);
                    }
                });
                visibleCount = 5;
            } else {
                findViewById(R.id.tvMoreDouBanComments).setVisibility(View.GONE);
            }

            final int[] doubanCommentIds = {R.id.include_douban_comment1, R.id.include_douban_comment2, R.id.include_douban_comment3, R.id.include_douban_comment4, R.id.include_douban_comment5};
            for (int i = 0; i < visibleCount; i++) {
                View comment = findViewById(doubanCommentIds[i]);

                TextView tvTitle = (TextView) comment.findViewById(R.id.tvDouBanCommentTitle);
                TextView tvContent = (TextView) comment.findViewById(R.id.tvDouBanCommentContent);
                final BookComment bookComment = commentsList.get(i);


                comment.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(NewBookDetailActivity.this, "A01060108");
                        Intent intent = new Intent(NewBookDetailActivity.this, BookDetailDoubanCommentDetailActivity.class);
                        intent.putExtra("shaishufang.bookAuthor", bookComment.getAuthor());
                        intent.putExtra("shaishufang.bookTitle", bookComment.getTitle());
                        intent.putExtra("shaishufang.bookText", bookComment.getText());
                        intent.putExtra("shaishufang.bookTime", bookComment.getDate());
                        intent.putExtra("shaishufang.bookLink", bookComment.getLink());
                        SSFLog.i(logTag, "link:" + bookComment.getLink());
                        intent.putExtra("shaishufang.bookName", book.getName());
                        startActivity(intent);
                    }
                });
                tvTitle.setText(bookComment.getTitle());
                // Review text is HTML and is rendered through Html.fromHtml; the title is set as
                // plain text.
                tvContent.setText(Html.fromHtml(bookComment.getText()));
            }

            for (int i = visibleCount; i < 5; i++) {
                findViewById(doubanCommentIds[i]).setVisibility(View.GONE);
            }
        }

    }


    /**
     * Loads the book's tags into the tag cloud and wires taps to the tag popup. An empty result
     * hides the tag area; a failure only stops the spinner.
     */
    private void loadTags(String bookId) {
        setLoading(true);
        HttpUtils.get(this, "/api2/tags/books/tag?fmt=json&bid=" + bookId, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                setLoading(false);
                SSFLog.i(logTag, content);
                BaseModel<ArrayList<TagModel>> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<ArrayList<TagModel>>>() {
                });
                if (baseModel != null && "10000".equals(baseModel.getCode())) {
                    tags = baseModel.getResult();
                    if (tags == null || tags.size() < 1) {
                        findViewById(R.id.flTag).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.flTag).setVisibility(View.VISIBLE);
                        // addWords must add one child per tag in list order, because removeTag
                        // removes the same index from both the view and the list.
                        tagsView.addWords(tags);

                        tagsView.setOnWordClickListener(new RandomTagsTextView.OnWordClickListener() {
                            @Override
                            public void onWordClicked(View arg0) {
                                // A tap while the popup is showing only closes it. Otherwise the
                                // popup opens at the tapped word's screen position, whether or not
                                // a popup existed before.
                                if (tagPopup != null) {
                                    if (tagPopup.isShowing()) {
                                        tagPopup.dismiss();
                                    } else {
                                        int[] position = new int[2];
                                        arg0.getLocationOnScreen(position);

                                        int x = position[0];
                                        int y = position[1];

                                        final String tagName = ((TextView) arg0).getText().toString();
                                        showTagPopup(arg0, Gravity.NO_GRAVITY, x, y, tagName);
                                    }
                                } else {
                                    int[] position = new int[2];
                                    arg0.getLocationOnScreen(position);

                                    int x = position[0];
                                    int y = position[1];

                                    final String tagName = ((TextView) arg0).getText().toString();
                                    showTagPopup(arg0, Gravity.NO_GRAVITY, x, y, tagName);
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                setLoading(false);
            }
        });
    }

    /**
     * Builds a popup that places the tag's label over the tapped word with a delete button above
     * it. Both parts take the width of the wider of the word and the delete icon, and the narrower
     * part is centred with equal side margins.
     */
    private void showTagPopup(View view, int gravity, int x, int y, final String tagName) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.icontext, null);
        final TextView tvTag = (TextView) popupView.findViewById(R.id.addbottom);

        View llDel = popupView.findViewById(R.id.me_delete_btn);
        // Uses the delete icon's intrinsic size, so the popup height is the icon height plus the
        // word's height.
        int height = getResources().getDrawable(R.mipmap.message_delete).getMinimumHeight();
        int width = getResources().getDrawable(R.mipmap.message_delete).getMinimumWidth();

        // Example: icon 60 px and word 40 px wide give both parts 60 px, with the label inset by
        // (60-40)/2 = 10 px per side and the popup moved 10 px left so the label sits over the
        // word.
        if (width >= view.getWidth()) {
            ViewGroup.LayoutParams params = llDel.getLayoutParams();
            params.width = width;
            llDel.setLayoutParams(params);

            params = tvTag.getLayoutParams();
            params.height = view.getHeight();
            params.width = width;

            ((RelativeLayout.LayoutParams) params).setMargins((width - view.getWidth()) / 2, 0, (width - view.getWidth()) / 2, 0);
            tvTag.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = llDel.getLayoutParams();
            params.width = view.getWidth();
            ((RelativeLayout.LayoutParams) params).setMargins((view.getWidth() - width) / 2, 0, (view.getWidth() - width) / 2, 0);

            llDel.setLayoutParams(params);

            params = tvTag.getLayoutParams();
            params.height = view.getHeight();
            params.width = view.getWidth();
            tvTag.setLayoutParams(params);
        }


        tvTag.setText(tagName);
        tvTag.setVisibility(View.VISIBLE);


        // The only caller reaches here only when no popup is showing, so a new PopupWindow around
        // the new view is shown each time; the update below sets its final position and size.
        if (tagPopup == null) {
            tagPopup = new PopupWindow(popupView);
            tagPopup.showAtLocation(view, gravity, 0, y - view.getHeight() / 2);
        } else if (!tagPopup.isShowing()) {
            tagPopup = new PopupWindow(popupView);
            tagPopup.showAtLocation(view, gravity, 0, y - view.getHeight() / 2);
        }

        // y - height lifts the popup by the icon height so the delete button sits just above the
        // word and the label covers the word itself.
        if (width >= view.getWidth()) {
            tagPopup.update(x - (width - view.getWidth()) / 2, y - height, width, height + view.getHeight());
        } else {
            tagPopup.update(x, y - height, view.getWidth(), height + view.getHeight());
        }

        // Deleting asks for confirmation first; only the confirm button calls removeTag with the
        // current book's bid.
        llDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060111");
                AlertDialog.Builder builder = new AlertDialog.Builder(NewBookDetailActivity.this);
                builder.setMessage("确认删除标签：" + tagName).setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String bid = book.getBid();
                                removeTag(bid, tagName);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        // Tapping the label itself clears and hides it, then closes the popup.
        tvTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                arg0.setVisibility(View.INVISIBLE);
                ((TextView) arg0).setText("");
                tagPopup.setAnimationStyle(R.anim.in_from_down);
                tagPopup.dismiss();
            }
        });
    }

    private void dismissTagPopup() {
        if (tagPopup != null && tagPopup.isShowing()) {
            tagPopup.dismiss();
        }
    }

    /**
     * Removes a tag on the server and, when it reports a count above 0, drops the first tag with
     * that name from both tagsView and tags at the same index. This keeps the two aligned without
     * reloading.
     */
    private void removeTag(String bookId, final String tagName) {
        dismissTagPopup();
        setLoading(true);
        RequestParams params = new RequestParams();
        params.add("bid", bookId);
        params.add("tags", tagName);
        HttpUtils.post(this, "/api2/tags/books/remove?fmt=json", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                setLoading(false);
                BaseModel<CountModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<CountModel>>() {
                });
                // baseModel.getCode() is called directly here, unlike the null-safe
                // "10000".equals(...) form used elsewhere on this screen.
                if (baseModel != null && baseModel.getCode().equals("10000")) {
                    CountModel removedCount = baseModel.getResult();
                    if (removedCount != null && removedCount.getCount() > 0) {
                        for (int i = 0; i < tags.size(); i++) {
                            if (tags.get(i).getName().equals(tagName)) {
                                tagsView.removeViewAt(i);
                                tags.remove(i);
                                break;
                            }
                        }
                        showSuccessTip("删除成功");
                        HomeFragment.pendingAction = 5;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                setLoading(false);
            }
        });
    }

    /**
     * Reuses one UpdatePopupWindow for success tips, creating it on first use.
     */
    private void showSuccessTip(String msg) {
        if (updatePopup == null) {
            updatePopup = new UpdatePopupWindow(this);
        }
        updatePopup.updateSuccessAutoDismiss(msg);
    }

    /**
     * Marks the screen as leaving before anything else, so a late load failure shows no dialog.
     */
    @Override
    public void onBackPressed() {
        isLeaving = true;

        // When sAllActivities holds one entry or fewer, MainActivity is started with CLEAR_TOP
        // before finishing, so backing out does not end the app on an empty task.
        if (sAllActivities.size() <= 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();

    }

    /**
     * Every loader drives this one spinner, so the first callback to call false hides it even
     * while other requests are still running.
     */
    private void setLoading(boolean isLoading) {
        refreshLayout.setRefreshing(isLoading);
    }

    /**
     * Opens the cover in the image pager. It prefers the large image unless it is null or equals
     * the fixed image address, and then falls back to the normal cover URL.
     */
    private void openCover() {
        if (null == book) {
            return;
        }
        String imgUrl;
        if (book.getbImg() != null && !"http://books.example/assets/books/none.png".equals(book.getbImg())) {
            imgUrl = book.getbImg();
        } else {
            imgUrl = book.getImg();
        }
        TCAgent.onEvent(this, "点击查看大封面");
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images", new String[]{imgUrl});
        intent.putExtra("image_index", 0);
        startActivity(intent);
    }


    /**
     * Current line limit of the description, either 10 or 100; the tvBookDesc click case flips it
     * together with the shadow.
     */
    int descMaxLines = 10;

    /**
     * Shared handler for the want checkbox, cart button, status buttons, description, buy row and
     * more button. It refuses to act without a book, because every case reads book.
     */
    @Override
    public void onClick(View v) {
        if (book == null) {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            // Status "4" counts as wanted, so the checkbox removes the book from the want list;
            // any other status marks it wanted.
            case R.id.cbWant://想读
                if ("4".equals(book.getStatus())) {//想读书籍
                    removeBook(false);
                } else {
                    //添加至我的书房
                    changeReadingStatus(book.getBid(), "4", getString(R.string.status_mark_read_want_success));
                }
                break;
            case R.id.cbAddCart://添加至购书单
                // The cart button's selected state mirrors the server's in_cart value and is
                // updated only after a successful add or remove.
                if (addCartButton.isSelected()) {
                    removeFromCart();
                } else {
                    addToCart();
                }
                break;
            case R.id.tvReadAlready:
                TCAgent.onEvent(this, "A01060121");
                changeReadingStatus(book.getBid(), "2", getString(R.string.status_mark_read_already_success));
                break;
            case R.id.tvIsReading: {
                TCAgent.onEvent(this, "A01060122");
                changeReadingStatus(book.getBid(), "1", getString(R.string.status_mark_reading_success));
            }
            break;

            case R.id.tvBookDesc: {
                dismissTagPopup();
                if (descMaxLines == 10) {
                    bookDescView.setMaxLines(100);
                    descMaxLines = 100;
                    findViewById(R.id.ivShadow).setVisibility(View.GONE);
                } else {
                    bookDescView.setMaxLines(10);
                    descMaxLines = 10;
                    findViewById(R.id.ivShadow).setVisibility(View.VISIBLE);
                }
            }
            break;
            // The buy link comes from the view tag set in showPurchaseInfo; a tag that is not a
            // String opens nothing.
            case R.id.llBuy:
            case R.id.ll8: {
                TCAgent.onEvent(this, "A01060104");
                Object url = v.getTag();
                if (url instanceof String) {
                    String link = (String) url;
                    Intent intent = new Intent();
                    intent.setClass(NewBookDetailActivity.this, ShoppingWebViewActivity.class);
                    intent.putExtra("book", book);
                    intent.putExtra("url", link);
                    startActivity(intent);
                }
            }
            break;
            case R.id.ivOpera: {
                showMoreMenu();
            }
            default:
                break;
        }
    }

    /**
     * Opens a bottom picker with four choices in order: manage tags, mark reading status, write a
     * note, and delete the book after a confirmation dialog.
     */
    private void showMoreMenu() {
        TCAgent.onEvent(this, "A01060125");
        final BottomPickerPopupWindow picker = new BottomPickerPopupWindow(this);
        picker.showBottomChoice(new OnClickListener() {

            @Override
            public void onClick(View v) {
                picker.dismiss();
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060113");
                openAddTags();
            }
        }, getString(R.string.menu_tag_manager), new OnClickListener() {

            @Override
            public void onClick(View v) {
                picker.dismiss();
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060115");
                markReadingStatus();
            }
        }, getString(R.string.menu_mark_reading_status), new OnClickListener() {

            @Override
            public void onClick(View v) {
                picker.dismiss();
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060114");
                openAddNote();
            }
        }, getString(R.string.menu_write_note), new OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dismiss();
                TCAgent.onEvent(NewBookDetailActivity.this, "A01060118");
                AlertDialog.Builder builder = new AlertDialog.Builder(NewBookDetailActivity.this);
                builder.setTitle("确定要删除本书?");
                builder.setInverseBackgroundForced(true);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeBook(true);
                    }
                }).show();
            }
        }, getString(R.string.menu_delete_book));
    }

    /**
     * Adds the book to the cart. On success it marks the button selected and shows the
     * auto-closing result dialog; any non-empty server error is shown as the cart-full message,
     * not as the server's own text.
     */
    private void addToCart() {
        TCAgent.onEvent(NewBookDetailActivity.this, "A01060123");
        RequestParams params = new RequestParams();
        params.add("bids", book.getBid());
        HttpUtils.post(this, "/api2/cart/add?fmt=json", params, new SSFResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                BaseModel<CartMsgModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<CartMsgModel>>() {
                });
                if (baseModel != null) {
                    if ("10000".equals(baseModel.getCode())) {
                        CartMsgModel result = baseModel.getResult();
                        if (result != null) {
                            addCartButton.setSelected(true);
                            addCartButton.setText("已在购书单");
                            showCartResultDialog(getString(R.string.to_cart_activity), true);
                        }
                    } else if (!TextUtils.isEmpty(baseModel.getError())) {
                        showCartResultDialog(getString(R.string.cart_full), false);
                    }
                }
                super.onSuccess(statusCode, headers, content);
            }

            ;

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                Toast.makeText(NewBookDetailActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, content, error);
            }
        });
    }

    /**
     * Removes the book from the cart and resets the button on success; server errors are shown as
     * a toast with the server's text.
     */
    private void removeFromCart() {
        RequestParams params = new RequestParams();
        params.add("bids", book.getBid());
        HttpUtils.post(this, "/api2/cart/delete?fmt=json", params, new SSFResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                BaseModel<CartMsgModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<CartMsgModel>>() {
                });
                if (baseModel != null) {
                    if ("10000".equals(baseModel.getCode())) {
                        CartMsgModel result = baseModel.getResult();
                        if (result != null) {
                            addCartButton.setSelected(false);
                            addCartButton.setText("购书单");
                        }
                    } else if (!TextUtils.isEmpty(baseModel.getError())) {
                        Toast.makeText(NewBookDetailActivity.this, baseModel.getError(), Toast.LENGTH_SHORT).show();
                    }
                }
                super.onSuccess(statusCode, headers, content);
            }

            ;

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                Toast.makeText(NewBookDetailActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, content, error);
            }
        });
    }

    /**
     * For a book not held, a wanted book is removed and a book with status "0" is marked wanted,
     * while any other status does nothing. A held book opens ReadingStatusActivity with request
     * code 2.
     */
    private void markReadingStatus() {
        if ("0".equals(book.getHold())) {
            if ("4".equals(book.getStatus())) {
                removeBook(false);
            } else if ("0".equals(book.getStatus())) {
                changeReadingStatus(book.getBid(), "4", getString(R.string.status_mark_read_want_success));
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ReadingStatusActivity.class);
            intent.putExtra("book", book);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Request code 2 brings the user back through the status and comments refresh in
     * onActivityResult.
     */
    private void openAddNote() {
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("book", book);
        startActivityForResult(intent, 2);
    }

    /**
     * Passes the current tags, which may still be null if loadTags has not succeeded.
     * AddTagsActivity is started with request code 1, and a result code of 1001 reloads the tags.
     */
    private void openAddTags() {
        Intent intent = new Intent(this, AddTagsActivity.class);
        intent.putExtra("tags", tags);
        intent.putExtra("bid", book.getBid());
        startActivityForResult(intent, 1);
    }

    /**
     * Changes the reading status optimistically: the local book, the status views and the success
     * tip update before the request. A server error shows the code and message but does not revert
     * the local status.
     */
    private void changeReadingStatus(String bookId, final String status, String tip) {

        RequestParams params = new RequestParams();
        params.add("bid", bookId);
        params.add("status", status);
        book.setStatus(status);
        showReadingStatus(book);
        UpdatePopupWindow updatePopupWindow = new UpdatePopupWindow(this);
        updatePopupWindow.updateSuccessAutoDismiss(tip);

        HttpUtils.get(this, "/api2/book/statuschange?fmt=json", params, new SSFResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SSFLog.i(logTag, content);
                BaseModel<BookModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookModel>>() {
                });
                if (baseModel != null) {
                    if ("10000".equals(baseModel.getCode())) {
                        if ("4".equals(status) && wantButton != null)
                            wantButton.setText("移除想读");
                        // Short comments are reloaded on success, since the list can change after
                        // a status change.
                        loadShortComments(book.getBid());
                    } else if (baseModel.getError() != null) {
                        new UpdatePopupWindow(NewBookDetailActivity.this).updateFailed(baseModel.getCode() + baseModel.getError());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                Toast.makeText(NewBookDetailActivity.this, "code:" + statusCode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the book from the user's shelf. When isGoback is true it returns result code 1 with
     * the bid under "isbnStr" and closes the screen; otherwise it resets the status to "0" and
     * redraws the status area in place.
     */
    private void removeBook(final boolean isGoback) {
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("bid", book.getBid());
        HttpUtils.get(this, "/api2/bookroom/remove", params, new SSFResponseHandler(isGoback ? this : null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                System.out.println(content);
                BaseModel<BookRemovedModel> baseModel = JsonUtils.fromJson(content, new TypeToken<BaseModel<BookRemovedModel>>() {
                });

                if (baseModel != null && "10000".equals(baseModel.getCode())) {
                    BookRemovedModel result = baseModel.getResult();
                    // Only a "10000" code, a result status of "ok" and a non-null removed field
                    // count as success; anything else leaves the page unchanged.
                    if (result != null && "ok".equals(result.getStatus())) {
                        if (result.getRemoved() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("isbnStr", book.getBid());
                            HomeFragment.pendingAction = 8;
                            if (isGoback) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("isbnStr", book.getBid());
                                setResult(1, resultIntent);
                                onBackPressed();
                            } else {
                                book.setStatus("0");
                                if (wantButton != null) {
                                    wantButton.setText("加入想读");
                                }
                                showReadingStatus(book);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Handles request code 10086 from the floating button first, then switches on the result code
     * alone for every request. So a child started with any request code can trigger the refresh
     * cases below.
     */
    @Override
    protected void onActivityResult(int requestCode, int arg1, Intent data) {

        // Returning from BookChoiceActivity brings the floating button back by rotating it and
        // fading it in over 300 ms. Result code 10087 then goes to the review-draft check and
        // 10088 to the camera permission and OCR.
        if (requestCode == 10086) {
            final View fabView = findViewById(R.id.fab_operation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fabView.setVisibility(View.VISIBLE);
                fabView.animate().rotation(90.0f).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fabView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).setDuration(300).start();
            }

            switch (arg1) {
                case 10087:
                    checkReviewDraft();
                    break;
                case 10088:
                    openOcrWithPermission();
                    break;
                default:
                    break;

            }
        }
        SSFLog.i(logTag, "arg1--" + arg1);
        switch (arg1) {
            // Result 100 can ask to reload the book posts and can name a new post to open straight
            // away in BookReviewDetailActivity.
            case 100:
                if (data != null) {
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh) {
                        loadBookPosts();
                    }

                    String bookPostId = data.getStringExtra("book_post_id");
                    if (!TextUtils.isEmpty(bookPostId)) {
                        TCAgent.onEvent(this, "A01060126");
                        Intent intent = new Intent();
                        intent.setClass(this, BookReviewDetailActivity.class);
                        intent.putExtra("id", bookPostId);
                        startActivityForResult(intent, 10050);
                    }
                }
                break;
            // Results 2 and 111 may carry a new status; it is applied locally and the short
            // comments are reloaded even when no data came back.
            case 2:
            case 111:
                if (data != null) {

                    String status = data.getStringExtra("status");
                    if (status != null) {
                        book.setStatus(status);
                        showReadingStatus(book);
                    }
                }
                loadShortComments(book.getBid());
                break;
            // Result 1001 confirms tags were added: it shows a tip, reloads the tag cloud and sets
            // HomeFragment.pendingAction to 4.
            case 1001:
                new UpdatePopupWindow(this).updateSuccessAutoDismiss("贴标签成功");
                loadTags(book.getBid());
                HomeFragment.pendingAction = 4;
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, arg1, data);
    }


    /**
     * Opens OCR when the camera permission is already granted; otherwise it asks for it with
     * request code 0, and onRequestPermissionsResult finishes the flow.
     */
    private void openOcrWithPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // When the system has no rationale to show, an explanation dialog comes first and the
            // permission is requested from its confirm button; otherwise the request is made at
            // once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.permisson_camera_notice));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(NewBookDetailActivity.this,
                                new String[]{Manifest.permission.CAMERA}, 0);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(NewBookDetailActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 0);
                SSFLog.i(logTag, "location is deny");
            }
        } else {
            openOcr();
        }

    }

    private void openOcr() {
        Intent intent = new Intent(NewBookDetailActivity.this, OcrActivity.class);
        intent.putExtra("from", "ocr_create_from_book");
        intent.putExtra("book", book);
        NewBookDetailActivity.this.startActivity(intent);
    }

    /**
     * For request code 0, OCR opens whether the camera permission was granted or denied; an empty
     * result array, as when the request is cancelled, opens nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        SSFLog.i(logTag, "onRequestPermissionsResult");
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openOcr();

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    openOcr();
                }
                break;
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
