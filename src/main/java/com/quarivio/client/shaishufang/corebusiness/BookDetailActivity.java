/*
 * Shows one book's detail screen: cover, description, reading status, tags, the best-priced
 * seller, recent collectors and two lists of trends, and lets the user change status, cart
 * membership and tags. onCreate binds the views, wires the listeners and calls initData, which
 * starts separate network loads for the book, seller offers, tags and collectors. Each load stores
 * its result in a field and calls a matching bind method that redraws only its section. The book
 * result also starts the trend loads, and comments are fetched once the book trends run out.
 * Results from child screens come back through onActivityResult, which patches a list, reloads the
 * tags or reruns initData.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.corebusiness.adapter.BookTrendListAdapter;
import com.quarivio.client.shaishufang.corebusiness.adapter.RecentMembersAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.BookCollectUser;
import com.quarivio.client.shaishufang.corebusiness.entity.BookDBComment;
import com.quarivio.client.shaishufang.corebusiness.entity.BookSellerBean;
import com.quarivio.client.shaishufang.corebusiness.entity.BookSellerInfo;
import com.quarivio.client.shaishufang.model.AmazonModel;
import com.quarivio.client.shaishufang.corebusiness.entity.BookTrendResult;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.corebusiness.entity.RemoveBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SellerEnum;
import com.quarivio.client.shaishufang.corebusiness.entity.StatusChangeResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.popwindow.SelectItemDialog;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.social.NewCreateTrendActivity;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.suggest.BookBuyActivity;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.ExpandableTextView;
import com.quarivio.client.shaishufang.view.RandomTextGroupView;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;


public class BookDetailActivity extends BaseActivity {
    /**
     * Views from here down to the two expandable-text views are injected by ButterKnife.bind in
     * onCreate and are null before that call.
     */
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.headBgView)
    View headBgView;
    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;
    @BindView(R.id.bookAuthorTextView)
    TextView bookAuthorTextView;
    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;
    @BindView(R.id.hasReadTextView)
    TextView hasReadTextView;
    @BindView(R.id.hasReadRatingBar)
    RatingBar hasReadRatingBar;
    @BindView(R.id.addCartTextView)
    TextView addCartTextView;
    @BindView(R.id.addCartImageView)
    ImageView addCartImageView;
    @BindView(R.id.addCartLinearLayout)
    LinearLayout addCartLinearLayout;
    @BindView(R.id.hasReadLinearLayout)
    LinearLayout hasReadLinearLayout;
    @BindView(R.id.readStatusLinearLayout)
    LinearLayout readStatusLinearLayout;
    @BindView(R.id.bookStatusLayout)
    RelativeLayout bookStatusLayout;
    @BindView(R.id.isReadingTextView)
    TextView isReadingTextView;
    @BindView(R.id.flagLinearLayout)
    LinearLayout flagLinearLayout;
    @BindView(R.id.modifyFlagTextView)
    TextView modifyFlagTextView;
    @BindView(R.id.tagsGroupView)
    RandomTextGroupView tagsGroupView;
    @BindView(R.id.filterTextView)
    TextView filterTextView;
    @BindView(R.id.recyclerView1)
    RecyclerView recyclerView1;
    @BindView(R.id.recyclerView2)
    RecyclerView recyclerView2;
    @BindView(R.id.bookNameOnCoverTextView)
    TextView bookNameOnCoverTextView;
    @BindView(R.id.trendHeadTextView)
    TextView trendHeadTextView;
    @BindView(R.id.trendHeadLayout)
    RelativeLayout trendHeadLayout;
    @BindView(R.id.sellerNameTextView)
    TextView sellerNameTextView;
    @BindView(R.id.sellerPriceTextView)
    TextView sellerPriceTextView;
    @BindView(R.id.sellerDesTextView)
    TextView sellerDesTextView;
    @BindView(R.id.sellerInfoRelativeLayout)
    RelativeLayout sellerInfoRelativeLayout;
    @BindView(R.id.floatingActionButton)
    ImageView floatingActionButton;
    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.bookCoverFrameLayout)
    FrameLayout bookCoverFrameLayout;
    @BindView(R.id.collectRecyclerView)
    RecyclerView collectRecyclerView;
    @BindView(R.id.recentCollectLinearLayout)
    LinearLayout recentCollectLinearLayout;
    @BindView(R.id.bookDescExpandableTextView)
    ExpandableTextView bookDescExpandableTextView;
    @BindView(R.id.wantReadTextView)
    TextView wantReadTextView;
    @BindView(R.id.wantReadImageView)
    ImageView wantReadImageView;
    @BindView(R.id.wantReadLinearLayout)
    LinearLayout wantReadLinearLayout;
    @BindView(R.id.wantCartLinearLayout)
    LinearLayout wantCartLinearLayout;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.expandable_text)
    TextView expandableText;
    @BindView(R.id.expand_collapse)
    ImageButton expandCollapse;

    /**
     * Holds this activity, so listeners and anonymous subscribers can build intents and dialogs
     * without naming the outer class.
     */
    private Context context;
    // 来自广告活动主页的跳转
    private boolean isFromAd;
    /**
     * Taken from the launching intent in initData. Every request on this screen is keyed by it.
     */
    private String bookId;
    /**
     * Stays null until loadBook returns a result. onClick, the share button and updateStatusViews
     * all read it, so clicks are ignored until then.
     */
    private BookModel bookModel;
    /**
     * Null until loadTags returns, and the toolbar's right button does nothing while it is null.
     * It is passed unchanged to the tag-editing screen.
     */
    private ArrayList<TagModel> tagModels;
    /**
     * Raw seller offers from getBookPromo. It is handed to the buy screen as is, and
     * pickBestSeller reduces it to a single offer for display.
     */
    private BookSellerInfo sellerInfo;
    /**
     * Recent collectors from getRecentBookReaders. Null until that request succeeds, and
     * bindCollectUsers then does nothing.
     */
    private BookCollectUser bookCollectUser;

    // 阅读状态
    private final int STATUS_NONE = 0;
    /**
     * The status codes are compared with the integer parsed from bookModel.getStatus() and sent
     * unchanged to changeBookStatus. Zero means no status is set. STATUS_WANT_READ goes through
     * the same request but has its own button.
     */
    private final int STATUS_READING = 1;
    private final int STATUS_READ = 2;
    private final int STATUS_WANT_READ = 4;

    /**
     * Each child screen is started with one of these codes, and onActivityResult dispatches on it.
     * REQUEST_TREND_DETAIL is used for items in the book-trend list and REQUEST_BOOK_TREND for
     * items in the user's own list.
     */
    private final int REQUEST_TREND_DETAIL = 4;
    private final int REQUEST_BOOK_TREND = 1;
    private final int REQUEST_ADD_TAGS = 2;
    private final int REQUEST_NEW_TREND = 8;
    private final int REQUEST_BUY = 128;
    /**
     * Page size for book trends. A page shorter than this marks the end of the list.
     */
    private final int PAGE_SIZE = 10;

    private BookTrendListAdapter bookTrendAdapter;
    /**
     * One-based page number of the last requested book-trend page. The scroll listener increments
     * it before each further load.
     */
    private int pageIndex = 1;
    /**
     * Cleared once a page returns fewer than PAGE_SIZE items, which stops further paging.
     */
    private boolean hasMoreTrends = true;
    /**
     * Set before a book-trend request is sent and cleared when it ends, so scroll events that
     * arrive during a request do not start a second one.
     */
    private boolean isLoadingTrends = false;
    private BookTrendListAdapter myTrendAdapter;
    /**
     * Index of the trend the user last opened, or -1 for none. The same value serves both lists,
     * and onActivityResult checks it against the list size before using it.
     */
    private int selectedTrendPosition = -1;

    /**
     * Backing lists of the two trend adapters. They are only appended to, removed from or cleared
     * in place, so the adapters always see the same list objects.
     */
    private ArrayList<TrendItem> bookTrends = new ArrayList<>();
    private ArrayList<TrendItem> myTrends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        setTDEvent("A01060100");
        // Binding has to come before initListeners and initData, because both touch the injected
        // views at once.
        ButterKnife.bind(this);
        context = this;
        initListeners();
        initData();
    }

    /**
     * Resets all paging and list state and reloads everything for the book. It runs on create and
     * again when returning from the new-trend or buy screens, so the lists are cleared first to
     * keep reloaded items from piling onto old ones.
     */
    private void initData() {
        selectedTrendPosition = -1;
        bookTrends.clear();
        myTrends.clear();
        comments.clear();
        pageIndex = 1;
        hasMoreTrends = true;

        customerToolBar.showDivider(false);

        // True when the screen was opened from the ad page. onBackPressed then also opens the main
        // screen.
        isFromAd = getIntent().getBooleanExtra("IsFromAd", false);
        // The book id may arrive as either "bid" or "BookId". "bid" wins when both are present.
        bookId = getIntent().getStringExtra("bid");
        if (bookId == null) {
            bookId = getIntent().getStringExtra("BookId");
        }

        // With no id under either key, a toast is shown and the activity is asked to finish.
        if (bookId == null) {
            ToastUtils.showToast("书籍不存在");
            finish();
        }

        // show the cover of the passed book until the full info is loaded
        BookModel bookModel = (BookModel) getIntent().getSerializableExtra("BookModel");

        // This local BookModel shadows the field and is used only to show a cover from the intent.
        // The field itself stays null until loadBook succeeds.
        if (bookModel != null) {
            Glide.with(this.context).load(bookModel.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
        }

        // The four requests run independently and may finish in any order. Each one binds only its
        // own section, so none of them waits for another.
        loadBook(bookId);
        loadSellerInfo(bookId);
        loadTags(bookId);
        loadCollectUser(bookId, "7", "1");
    }

    /**
     * Comment entries from loadComments. The same list is handed to bookTrendAdapter through
     * setBookData, cleared in initData and appended to when comments arrive.
     */
    private ArrayList<BookDBComment.EntryBean> comments = new ArrayList<>();

    /**
     * Wires the toolbar buttons, the tab switch and both trend lists. It must run before initData,
     * because the load callbacks notify the adapters created here.
     */
    private void initListeners() {
        customerToolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The menu opens only after the tags have loaded, because its tag entry passes
                // tagModels on.
                if (tagModels != null) {
                    showBookMenu();
                }
            }
        });
        customerToolBar.setRight2ClickListener(new CustomerToolBar.OnRight2ClickListener() {
            @Override
            public void onRight2Click() {
                // Sharing needs the loaded book, so a tap before loadBook returns does nothing.
                if (bookModel != null) {
                    Intent intent = new Intent();
                    intent.setClass(BookDetailActivity.this, BookShareActivity.class);
                    intent.putExtra("BookModel", bookModel);
                    startActivity(intent);
                    setTDEvent("A01060101");
                }
            }
        });

        // Tab 0 shows the book-trend list and tab 1 the user's own trends. The tabs only appear
        // when both lists have items, as decided in updateTrendVisibility.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // book trend
                    recyclerView1.setVisibility(View.VISIBLE);
                    recyclerView2.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
                    // my trend
                    recyclerView2.setVisibility(View.VISIBLE);
                    recyclerView1.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The book-trend list uses a wrap-content layout manager. Its scroll listener pages in
        // more items when the last row becomes visible.
        bookTrendAdapter = new BookTrendListAdapter(context, bookTrends);
        recyclerView1.setLayoutManager(new WrapContentLinearLayoutManager(context));
        recyclerView1.setAdapter(bookTrendAdapter);
        recyclerView1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes the layout manager set just above, which is a
                // LinearLayoutManager subtype.
                int layoutPosition = ((LinearLayoutManager)recyclerView1.getLayoutManager()).findLastVisibleItemPosition();
                // Loads the next page only when the last adapter row is visible, more pages remain
                // and no request is running. For example, with 10 rows and last visible position
                // 9, pageIndex goes from 1 to 2 and page 2 is requested. A -1 position, as with an
                // empty list, never triggers.
                if (layoutPosition >= 0 && bookTrendAdapter.getItemCount() - 1 == layoutPosition && hasMoreTrends && !isLoadingTrends) {
                    pageIndex++;
                    loadBookTrends();
                }
            }
        });
        bookTrendAdapter.setOnTrendClickListener(new BookTrendListAdapter.OnTrendClickListener() {
            @Override
            public void onTrendClick(int positon, TrendItem item) {
                // The position is kept so that onActivityResult can remove or replace this item
                // when the detail screen returns.
                selectedTrendPosition = positon;

                Intent intent = new Intent(context, TrendDetailActivity.class);
                intent.putExtra("TrendId", "" + item.getTid());
                // The trend id is sent as a string, and the result comes back under
                // REQUEST_TREND_DETAIL, which onActivityResult maps to bookTrends.
                startActivityForResult(intent, REQUEST_TREND_DETAIL);
            }
        });

        myTrendAdapter = new BookTrendListAdapter(context, myTrends);
        recyclerView2.setLayoutManager(new WrapContentLinearLayoutManager(context));
        recyclerView2.setAdapter(myTrendAdapter);
        myTrendAdapter.setOnTrendClickListener(new BookTrendListAdapter.OnTrendClickListener() {
            @Override
            public void onTrendClick(int position, TrendItem item) {
                selectedTrendPosition = position;

                Intent intent = new Intent(context, TrendDetailActivity.class);
                intent.putExtra("TrendId", "" + item.getTid());
                // Items in the user's own list use REQUEST_BOOK_TREND, which onActivityResult maps
                // to myTrends.
                startActivityForResult(intent, REQUEST_BOOK_TREND);
            }
        });
    }

    /**
     * Builds the toolbar menu with a tag-management entry and a delete entry. Delete asks for
     * confirmation first.
     */
    private void showBookMenu() {
        final SelectItemDialog dialog = new SelectItemDialog(context);
        dialog.addItem("标签管理", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(context, AddTagsActivity.class);
                // The tag screen receives the current tags and the book id under "BookIds", and a
                // successful return reloads the tags.
                intent.putExtra("TagModelList", tagModels);
                intent.putExtra("BookIds", bookId);
                startActivityForResult(intent, REQUEST_ADD_TAGS);
                setTDEvent("A01060113");
            }
        });
        dialog.addItem("删除图书", new SelectItemDialog.OnSelectItemListener() {
            @Override
            public void onItemSelected(SelectItemDialog dialog) {
                dialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("确定要删除本书?");
                alert.setInverseBackgroundForced(true);
                alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the remove request and opens the main screen right away,
                                // without waiting for the request's result.
                                deleteBook(bookId);
                                startActivity(new Intent(context, SSFMainActivity.class));
                                setTDEvent("A01060118");

                            }
                        })
                        .show();
            }
        });

        dialog.show();
    }

    @OnClick({R.id.addCartLinearLayout, R.id.bookCoverFrameLayout, R.id.publishInfoImageView, R.id.wantReadLinearLayout, R.id.isReadingTextView,
    R.id.hasReadLinearLayout, R.id.sellerInfoRelativeLayout, R.id.modifyFlagTextView, R.id.floatingActionButton})
    public void onClick(View view) {
        // Every branch reads bookModel or sends bookId-based requests for a loaded book, so clicks
        // before the detail arrives are dropped.
        if (bookModel == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.addCartLinearLayout:
                // 加入购书单
                if (addCartImageView.getVisibility() == View.VISIBLE) {
                    addCartLinearLayout.setSelected(false);
                    addCartImageView.setVisibility(View.GONE);
                    addCartTextView.setText("加入购书单");
                    updateCart("delete", bookId);
                } else {
                    addCartLinearLayout.setSelected(true);
                    addCartImageView.setVisibility(View.VISIBLE);
                    addCartTextView.setText("已加入购书单");
                    updateCart("add", bookId);
                    setTDEvent("A01060116");
                }
                break;
            case R.id.bookCoverFrameLayout:
                // 保存图片
                if (bookModel != null) {
                    Intent intent = new Intent(context, BookCoverSaveActivity.class);
                    intent.putExtra("BookModel", bookModel);
                    startActivity(intent);
                }
                break;
            case R.id.publishInfoImageView:
                // 图书信息
                if (bookModel != null) {
                    Intent intent = new Intent(context, BookMessageActivity.class);
                    intent.putExtra("BookModel", bookModel);
                    startActivity(intent);
                    setTDEvent("A01060102");
                }
                break;
            case R.id.wantReadLinearLayout:
                // 想读功能
                if (wantReadImageView.getVisibility() == View.VISIBLE) {
                    confirmRemoveWantRead();
                } else {
                    wantReadLinearLayout.setSelected(true);
                    wantReadImageView.setVisibility(View.VISIBLE);
                    wantReadTextView.setText("想读");
                    updateReadStatus(STATUS_WANT_READ, 0);
                    setTDEvent("A01060110");
                }
                break;
            case R.id.isReadingTextView:
                // 修改阅读状态
                int curStaus =  Integer.parseInt(bookModel.getStatus());
                if (curStaus == STATUS_NONE) {
                    curStaus = STATUS_READING;
                }
                showReadStatusDialog(curStaus);
                break;
            case R.id.hasReadLinearLayout:
                // 修改阅读状态和评分
                curStaus =  Integer.parseInt(bookModel.getStatus());
                if (curStaus == STATUS_NONE) {
                    curStaus = STATUS_READ;
                }
                showReadStatusDialog(curStaus);
                break;
            case R.id.sellerInfoRelativeLayout:
                // 查看卖家信息页面
                Intent intent = new Intent(context, BookBuyActivity.class);
                intent.putExtra("BookModel", bookModel);
                // sellerInfo is passed as it stands. It is still null if the promo request has not
                // returned.
                intent.putExtra("BookSellerInfo", sellerInfo);
                startActivityForResult(intent, REQUEST_BUY);
                setTDEvent("A01060104");
                break;
            case R.id.modifyFlagTextView:
                // 打开图书标签管理
                intent = new Intent(context, AddTagsActivity.class);
                intent.putExtra("TagModelList", tagModels);
                intent.putExtra("BookIds", bookId);
                startActivityForResult(intent, REQUEST_ADD_TAGS);
                break;
            case R.id.floatingActionButton:
                // 创建新动态
                intent = new Intent(context, NewCreateTrendActivity.class);
                intent.putExtra("BookModel", bookModel);
                startActivityForResult(intent, REQUEST_NEW_TREND);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom sheet where the user picks reading or read and a rating. Confirming sends
     * both through updateReadStatus and dismisses the sheet.
     */
    private void showReadStatusDialog(int curStatus) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_reading_status, null);
        dialog.setContentView(view);

        final TextView isReadingView = (TextView) view.findViewById(R.id.isReadingTextView);
        final TextView hasReadView = (TextView) view.findViewById(R.id.hasReadTextView);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        TextView confirmView = (TextView) view.findViewById(R.id.confirmTextView);


        // Only READING and READ preselect a choice. For any other value, for example 4 for
        // want-read, neither text is selected.
        if (curStatus == STATUS_READING) {
            isReadingView.setSelected(true);
            hasReadView.setSelected(false);
        } else if (curStatus == STATUS_READ) {
            isReadingView.setSelected(false);
            hasReadView.setSelected(true);
        }

        isReadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReadingView.setSelected(true);
                hasReadView.setSelected(false);
            }
        });

        hasReadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReadingView.setSelected(false);
                hasReadView.setSelected(true);
            }
        });

        // The rating bar starts from the book's saved score.
        ratingBar.setRating(bookModel.getMy_score());

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything other than a selected "reading" counts as read. So if the sheet opened
                // with neither selected and the user just confirms, STATUS_READ is sent.
                int status = isReadingView.isSelected() ? STATUS_READING : STATUS_READ;
                // The float rating is cut down to an int, so 3.5 stars is sent as 3.
                int score = (int) ratingBar.getRating();
                updateReadStatus(status, score);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the new status and score. On success it writes both into bookModel and rebinds the
     * whole book section, so the status views follow the model rather than the click.
     */
    private void updateReadStatus(final int status, final int score) {
        ApiServiceHolder.getService().changeBookStatus(bookId, status, score)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e);
                        mUpdatePopupWindow.showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<StatusChangeResult>) o);
                    }

                    public void handleResult(HttpResult<StatusChangeResult> result) {
                        // 更新状态
                        bookModel.setStatus("" + status);
                        bookModel.setMy_score(score);
                        bindBookInfo();

                        // Marking a book as read offers to write a review, which opens the
                        // new-trend screen under REQUEST_NEW_TREND. Marking it want-read only
                        // shows a confirmation popup.
                        if (status == STATUS_READ) {
                            final ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(context);
                            popupWindow.setMessage("恭喜你阅读完一本书，顺便写下对本书的评价吧");
                            popupWindow.setButtonTexts("写评价", "下次吧");
                            popupWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                                @Override
                                public void onConfirm(ConfirmPopupWindow cPopupWindow) {
                                    cPopupWindow.dismiss();
                                    Intent intent = new Intent(context, NewCreateTrendActivity.class);
                                    intent.putExtra("BookModel", bookModel);
                                    startActivityForResult(intent, REQUEST_NEW_TREND);
                                }

                                @Override
                                public void onCancel(ConfirmPopupWindow cPopupWindow) {
                                    cPopupWindow.dismiss();
                                }
                            });
                            popupWindow.showAtAnchor(customerToolBar);
                        } else if (status == STATUS_WANT_READ) {
                            new UpdatePopupWindow(BookDetailActivity.this).showSuccess(customerToolBar, "已加入想读");
                        }
                    }
                });
    }

    /**
     * Removing the want-read mark removes the book through deleteBook, as the dialog title warns.
     */
    private void confirmRemoveWantRead() {
        new AlertDialog.Builder(context)
                .setTitle("移除想读标记后，这本书将不会出现在您的书库中，确认移除想读？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button is reset before the request is sent, and neither outcome of
                        // the request changes it back.
                        wantReadLinearLayout.setSelected(false);
                        wantReadImageView.setVisibility(View.GONE);
                        wantReadTextView.setText("想读");
                        deleteBook(bookId);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Fills the header, description, cover and status views from bookModel. It runs after the
     * first load and after each status change.
     */
    private void bindBookInfo() {
        // 设置toolbar颜色
        int color = Color.parseColor(bookModel.getIndex_color());
        customerToolBar.setBgColor(color);
        // Window.setStatusBarColor only exists from API 21, so older devices just keep their
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        customerToolBar.setTitleText(bookModel.getName());
        headBgView.setBackgroundColor(color);

        // Cleared first so that a title written for an earlier empty cover does not stay once a
        // real image is set.
        bookNameOnCoverTextView.setText("");
        bookNameTextView.setText(bookModel.getName());
        bookAuthorTextView.setText(bookModel.getAuthor());
        if (TextUtils.isEmpty(bookModel.getDesc())) {
            bookDescExpandableTextView.setText("暂无简介");
        } else {
            bookDescExpandableTextView.setText(Html.fromHtml(bookModel.getDesc()));
        }

        // 加载封面
        if (TextUtils.isEmpty(bookModel.getImg())) {
            // With no image URL, Glide shows the default cover set as placeholder and error image.
            // The book name is written over it so the cover is not blank.
            Glide.with(this.context).load(bookModel.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
            bookNameOnCoverTextView.setText(bookModel.getName());
        } else {
            Glide.with(this.context).load(bookModel.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
        }
        // The hold field is the string "1" when the book is in the user's library. Any other
        // value, including null, counts as not held.
        boolean isHeld = "1".equals(bookModel.getHold());
        // 设置阅读状态
        updateStatusViews(isHeld, Integer.parseInt(bookModel.getStatus()), (int) bookModel.getMy_score());

        // The new-trend button and the toolbar's menu image appear only for held books.
        if (isHeld) {
        // 已经加入书库
            floatingActionButton.setVisibility(View.VISIBLE);
            customerToolBar.setRightImageVisibility(View.VISIBLE);
        } else {
            floatingActionButton.setVisibility(View.GONE);
            customerToolBar.setRightImageVisibility(View.GONE);
        }
    }

    /**
     * Shows one offer chosen by pickBestSeller, or hides the seller row if there is none. Nothing
     * happens while sellerInfo is null.
     */
    private void bindSellerInfo() {
        if (sellerInfo != null) {
            BookSellerBean bestSeller = pickBestSeller(sellerInfo);
            if (bestSeller == null) {
                // 无卖家
                sellerInfoRelativeLayout.setVisibility(View.GONE);
            } else {
                sellerInfoRelativeLayout.setVisibility(View.VISIBLE);
                if (bestSeller.getSellerType() == SellerEnum.JD) {
                    sellerNameTextView.setText("京东");
                } else if (bestSeller.getSellerType() == SellerEnum.AMAZON) {
                    sellerNameTextView.setText("亚马逊");
                } else if (bestSeller.getSellerType() == SellerEnum.DD) {
                    sellerNameTextView.setText("当当");
                }

                // The price is a double joined onto the currency sign, so 25 is shown as "￥25.0".
                sellerPriceTextView.setText("￥" + bestSeller.getPrice());
                // The extra description line appears only when the chosen offer has the isSelf
                // flag set.
                if (bestSeller.isSelf()) {
                    sellerDesTextView.setVisibility(View.VISIBLE);
                } else {
                    sellerDesTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the tag row for a null or empty list. Otherwise it passes only the tag names, in
     * order, to the tag group view.
     */
    private void bindTags() {
        if (tagModels == null || tagModels.size() == 0) {
            flagLinearLayout.setVisibility(View.GONE);
        } else {
            ArrayList<String> tagNames = new ArrayList<>();
            for (TagModel tagModel : tagModels) {
                tagNames.add(tagModel.getName());
            }
            flagLinearLayout.setVisibility(View.VISIBLE);
            tagsGroupView.setTagList(tagNames);
        }
    }

    /**
     * An empty user list hides the recent-collectors section. Otherwise a horizontal list is built
     * with bookModel, which is null if the book detail has not arrived yet.
     */
    private void bindCollectUsers() {
        if (bookCollectUser != null) {
            if (bookCollectUser.getUsers().size() == 0) {
                recentCollectLinearLayout.setVisibility(View.GONE);
            } else {
                collectRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                collectRecyclerView.setAdapter(new RecentMembersAdapter(context, bookModel, bookCollectUser));
            }
        }
    }

    /**
     * load book detail
     * @param bookId
     */
    public void loadBook(String bookId) {
        // On success the model is stored and the trend loads start. An error is ignored and leaves
        // bookModel null, so clicks on the screen keep being dropped.
        ApiServiceHolder.getService().getBookDetail(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<BookModel>)o);
                    }

                    public void handleResult(HttpResult<BookModel> result) {
                        bookModel = result.getResult();
                        if (bookModel != null) {
                            // The adapter gets the book name and the shared comments list before
                            // any trend page arrives.
                            bookTrendAdapter.setBookData(bookModel.getName(), comments);

                            loadBookTrends();
                            // The user's own trends are requested only for a book they hold.
                            if ("1".equals(bookModel.getHold())) {
                                loadMyTrends();
                            }
                            bindBookInfo();
                        } else {
                            // A response without a book closes the screen after a toast.
                            ToastUtils.showToast("获取图书信息失败");
                            finish();
                        }
                    }
                });
    }

    /**
     * Switches between the want/cart row and the read-status row by ownership, then sets the
     * status texts and rating, the want-read mark and the cart button. The cart state is read from
     * bookModel, not from a parameter.
     */
    private void updateStatusViews(boolean isHeld, int status, int score) {
        // 可设置加入购书单与想读
        if (isHeld) {
            wantCartLinearLayout.setVisibility(View.GONE);
            readStatusLinearLayout.setVisibility(View.VISIBLE);
        } else {
            wantCartLinearLayout.setVisibility(View.VISIBLE);
            readStatusLinearLayout.setVisibility(View.GONE);
        }

        // 设置阅读状态
        switch (status) {
            // With no status, both choices stay open and the rating bar shows zero stars. With
            // reading or read, the button turns into a status line, and a score of 0 hides the
            // rating bar.
            case STATUS_NONE:    // 未设置
                isReadingTextView.setText("在读");
                hasReadTextView.setText("已读");
                hasReadRatingBar.setVisibility(View.VISIBLE);
                hasReadRatingBar.setRating(0f);
                break;
            case STATUS_READING:     // 阅读中
                isReadingTextView.setVisibility(View.GONE);
                hasReadTextView.setText("我在读这本书");
                if (score == 0) {
                    hasReadRatingBar.setVisibility(View.GONE);
                } else {
                    hasReadRatingBar.setVisibility(View.VISIBLE);
                    hasReadRatingBar.setRating((float) score);
                }
                break;
            case STATUS_READ:    // 已读
                isReadingTextView.setVisibility(View.GONE);
                hasReadTextView.setText("我读过这本书");
                if (score == 0) {
                    hasReadRatingBar.setVisibility(View.GONE);
                } else {
                    hasReadRatingBar.setVisibility(View.VISIBLE);
                    hasReadRatingBar.setRating((float) score);
                }
                break;
        }

        // Want-read is checked apart from the switch, because the switch has no case for it.
        if (status == STATUS_WANT_READ) {    // 想读
            wantReadLinearLayout.setSelected(true);
            wantReadImageView.setVisibility(View.VISIBLE);
            wantReadTextView.setText("已想读");
        } else {
            wantReadLinearLayout.setSelected(false);
            wantReadImageView.setVisibility(View.GONE);
            wantReadTextView.setText("想读");
        }

        // in_cart is 0 when the book is not in the cart. Any other value shows the added state.
        if (bookModel.getIn_cart() == 0) {    // 未加入购书单
            addCartLinearLayout.setSelected(false);
            addCartImageView.setVisibility(View.GONE);
            addCartTextView.setText("加入购书单");
        } else {
            addCartLinearLayout.setSelected(true);
            addCartImageView.setVisibility(View.VISIBLE);
            addCartTextView.setText("已加入购书单");
        }
    }

    /**
     * load seller info
     * @param bookId
     */
    public void loadSellerInfo(String bookId) {
        // Fetches seller offers. On failure it toasts the message and hides the seller row. On
        // success it stores the offers and binds them.
        SSFLog.e(bookId);
        ApiServiceHolder.getService().getBookPromo(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // String.valueOf keeps a null error message from failing the log call.
                        SSFLog.e(String.valueOf(e.getMessage()));
                        ToastUtils.showToast(e.getMessage());
                        sellerInfoRelativeLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<BookSellerInfo>)o);
                    }

                    public void handleResult(HttpResult<BookSellerInfo> result) {
                        sellerInfo = result.getResult();
                        bindSellerInfo();
                    }
                });
    }

    /**
     * Picks one offer. Out-of-stock offers are dropped, offers with isSelf are preferred if any
     * are left, and the lowest price wins among those. Ties keep the earlier entry in the order
     * JD, AMAZON, DD. Example: JD in stock with isSelf at 30, AMAZON in stock at 25, DD out of
     * stock gives JD. Clear isSelf on JD and AMAZON wins at 25. It returns null when no offer is
     * in stock.
     */
    private BookSellerBean pickBestSeller(BookSellerInfo sellerInfo) {
        ArrayList<BookSellerBean> bookSellers = new ArrayList<>();
        AmazonModel jdBean = sellerInfo.getJd();
        AmazonModel amazonBean = sellerInfo.getAmazon();
        AmazonModel ddBean = sellerInfo.getDd();

        // A missing entry for a seller means no offer from it. Each present entry is copied into a
        // BookSellerBean tagged with its seller type.
        if (jdBean != null) {
            BookSellerBean jdSeller = new BookSellerBean();
            jdSeller.setSellerType(SellerEnum.JD);
            jdSeller.setStock(jdBean.isStock());
            jdSeller.setSelf(jdBean.isSelf());
            // An empty price string counts as 0, which makes that offer the cheapest. A
            // non-numeric string makes Double.parseDouble throw NumberFormatException.
            jdSeller.setPrice(TextUtils.isEmpty(jdBean.getPrice()) ? 0 : Double.parseDouble(jdBean.getPrice()));
            bookSellers.add(jdSeller);
        }

        if (amazonBean != null) {
            BookSellerBean amazonSeller = new BookSellerBean();
            amazonSeller.setSellerType(SellerEnum.AMAZON);
            amazonSeller.setStock(amazonBean.isStock());
            amazonSeller.setSelf(amazonBean.isSelf());
            amazonSeller.setPrice(TextUtils.isEmpty(amazonBean.getPrice()) ? 0 : Double.parseDouble(amazonBean.getPrice()));
            bookSellers.add(amazonSeller);
        }

        if (ddBean != null) {
            BookSellerBean ddSeller = new BookSellerBean();
            ddSeller.setSellerType(SellerEnum.DD);
            ddSeller.setStock(ddBean.isStock());
            ddSeller.setSelf(ddBean.isSelf());
            ddSeller.setPrice(TextUtils.isEmpty(ddBean.getPrice()) ? 0 : Double.parseDouble(ddBean.getPrice()));
            bookSellers.add(ddSeller);
        }

        // Removals are collected in a separate list and applied afterwards, because removing
        // inside a for-each over the same list would throw ConcurrentModificationException.
        ArrayList<BookSellerBean> sellerBeanArrayList = new ArrayList<>();
        for (BookSellerBean sellerBean : bookSellers) {
            if (!sellerBean.isStock()) {   // 无货，删除
                sellerBeanArrayList.add(sellerBean);
            }
        }
        bookSellers.removeAll(sellerBeanArrayList);
        sellerBeanArrayList.clear();

        // No seller has stock, so the caller hides the seller row.
        if (bookSellers.size() == 0) {  //没有选择到查询的商家
            return null;
        }

        double price;
        for (BookSellerBean sellerBean : bookSellers) {
            if (!sellerBean.isSelf()) {
                sellerBeanArrayList.add(sellerBean);
            }
        }
        bookSellers.removeAll(sellerBeanArrayList);

        // If removing the offers without isSelf left nothing, they are restored, so the price
        // comparison runs over all in-stock offers.
        if (bookSellers.size() == 0) {
            // 没有自营商家时使用全部有货商家
            bookSellers.addAll(sellerBeanArrayList);
            sellerBeanArrayList.clear();
        } else {
            sellerBeanArrayList.clear();
        }

        // Starts from the first remaining offer and replaces it whenever a strictly lower price
        // turns up.
        BookSellerBean sellerBean = bookSellers.get(0);
        price = sellerBean.getPrice();

        // 选取最低价格商家
        for (BookSellerBean sellerBean1 : bookSellers) {
            double curPrice = sellerBean1.getPrice();
            if (curPrice > price) {
                sellerBeanArrayList.add(sellerBean1);
            } else if (curPrice < price) {
                sellerBeanArrayList.add(sellerBean);
                price = sellerBean1.getPrice();
                sellerBean = sellerBean1;
            }
        }
        // This removal has no effect on the result, which is the offer tracked in sellerBean.
        bookSellers.removeAll(sellerBeanArrayList);

        return sellerBean;
    }

    /**
     * load user tag
     * @param bookId
     */
    public void loadTags(String bookId) {
        // Fetches the user's tags for this book and redraws the tag row. Errors are ignored. This
        // also runs again after the tag screen returns.
        ApiServiceHolder.getService().getBookTags(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<List<TagModel>>)o);
                    }

                    public void handleResult(HttpResult<List<TagModel>> result) {
                        // The cast assumes the service returns an ArrayList, because tagModels is
                        // later put into an intent as an ArrayList extra.
                        tagModels = (ArrayList<TagModel>) result.getResult();
                        bindTags();
                    }
                });
    }

    private void loadCollectUser(String bookId, String type, String page) {
        // The "0" argument and the type and page strings go to the service exactly as given by
        // initData.
        ApiServiceHolder.getService().getRecentBookReaders(bookId, "0", type, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<BookCollectUser>)o);
                    }

                    public void handleResult(HttpResult<BookCollectUser> result) {
                        bookCollectUser = result.getResult();
                        bindCollectUsers();
                    }
                });
    }

    /**
     * Loads one page of book trends at pageIndex and appends it. The flag is cleared on
     * completion, error or result, so paging can continue.
     */
    private void loadBookTrends() {
        isLoadingTrends = true;
        // "0" and "ALL" are passed as they stand. loadMyTrends uses "1" in the same position for
        // the user's own trends.
        ApiServiceHolder.getService().getBookTrendInfo(bookId, "0", "ALL", pageIndex, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Also reached when the lifecycle binding ends the request early, e.g. on
                        // pause.
                        isLoadingTrends = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingTrends = false;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<BookTrendResult>)o);
                    }

                    public void handleResult(HttpResult<BookTrendResult> result) {
                        isLoadingTrends = false;
                        BookTrendResult bookTrendResult = result.getResult();
                        ArrayList<TrendItem> bookTrendList = bookTrendResult.getDynamics();

                        // Items are appended and the whole adapter refreshed. Because initData
                        // clears the list, a reload starts again from page 1.
                        bookTrends.addAll(bookTrendList);
                        bookTrendAdapter.notifyDataSetChanged();
                        // A short page, for example 7 items with PAGE_SIZE 10, ends the paging and
                        // starts the comment load. A page of exactly 10 allows one more request,
                        // and an empty result from it ends the paging the same way.
                        if (bookTrendList.size() < PAGE_SIZE) {
                            hasMoreTrends = false;
                            // The book's ISBN is the search key. The other arguments go to
                            // getDoubanReviews exactly as given.
                            loadComments(bookModel.getIsbn(), "0", "5", "YOUR_API_KEY", "json");
                        }
                        // Posted to the list so the visibility check runs after the current
                        // main-thread work, once the notify call has been queued.
                        recyclerView1.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTrendVisibility();
                            }
                        });
                    }
                });
    }

    private void loadMyTrends() {
        // Requests page 1 with size 1000 in a single call, so this list is never paged.
        ApiServiceHolder.getService().getBookTrendInfo(bookId, "1", "ALL", 1, 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<BookTrendResult>)o);
                    }

                    public void handleResult(HttpResult<BookTrendResult> result) {
                        BookTrendResult bookTrendResult = result.getResult();
                        ArrayList<TrendItem> bookTrendList = bookTrendResult.getDynamics();

                        // Appended to the list initData cleared, then the tab and heading state is
                        // recomputed.
                        myTrends.addAll(bookTrendList);
                        myTrendAdapter.notifyDataSetChanged();
                        recyclerView2.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTrendVisibility();
                            }
                        });
                    }
                });
    }

    /**
     * Fetches comment entries for the book and appends them to comments. Success and failure both
     * end by recomputing the trend section's visibility.
     */
    private void loadComments(String searchName, String flagMode, String limitNumber, String apiKey, String
            format) {
        ApiServiceHolder.getService().getDoubanReviews(searchName, flagMode, limitNumber, apiKey, format)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the section is still laid out from whatever trends have
                        // arrived.
                        updateTrendVisibility();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleComments((BookDBComment) o);
                    }

                    public void handleComments(BookDBComment result) {
                        // The new entries go into the same list the adapter was given in loadBook,
                        // then the adapter is told its data changed.
                        comments.addAll(result.getEntry());
                        bookTrendAdapter.notifyDataSetChanged();
                        updateTrendVisibility();
                    }
                });
    }

    /**
     * Chooses the trend layout from the two adapters' item counts: tabs when both lists have
     * items, a single heading when only one has, and the scroll view with the book heading when
     * neither has.
     */
    private void updateTrendVisibility() {
        boolean hasBookTrend = bookTrendAdapter.getItemCount() > 0;
        boolean hasMyTrend = myTrendAdapter.getItemCount() > 0;

        // The tab layout appears only in this case, so the tab listener's switching only matters
        // while both lists have items.
        if (hasBookTrend && hasMyTrend) {
            tabLayout.setVisibility(View.VISIBLE);
            trendHeadTextView.setVisibility(View.GONE);
            recyclerView1.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            int tagPosition = tabLayout.getSelectedTabPosition();
            if (tagPosition == 0) {     // 本书动态
                recyclerView1.setVisibility(View.VISIBLE);
                recyclerView2.setVisibility(View.GONE);
            } else {                    // 我的动态
                recyclerView1.setVisibility(View.VISIBLE);
                recyclerView2.setVisibility(View.VISIBLE);
            }
        } else if (hasMyTrend) {
            // Only the user's own trends exist, so the heading names that list and the tabs are
            // hidden.
            tabLayout.setVisibility(View.GONE);
            recyclerView1.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            trendHeadTextView.setVisibility(View.VISIBLE);
            trendHeadTextView.setText("我的动态");
        } else if (hasBookTrend) {
            // Only book trends exist, so the heading names that list.
            tabLayout.setVisibility(View.GONE);
            recyclerView1.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            trendHeadTextView.setVisibility(View.VISIBLE);
            trendHeadTextView.setText("本书动态");
        } else {
            // Neither list has items, so both lists are hidden and the scroll view is shown under
            // the book-trend heading.
            tabLayout.setVisibility(View.GONE);
            recyclerView1.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            trendHeadTextView.setVisibility(View.VISIBLE);
            trendHeadTextView.setText("本书动态");
        }
    }

    /**
     * Shown only when both trend lists are empty. It is declared here, below its users, and bound
     * like the other views.
     */
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    /**
     * update cart
     * @param action "add" or "delete"
     * @param bookId
     */
    public void updateCart(final String action, String bookId) {
        if (!action.equals("add") && !action.equals("delete")) {
            throw new RuntimeException("添加书单参数异常");
        }

        ApiServiceHolder.getService().operateCart(action, bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new UpdatePopupWindow(BookDetailActivity.this).showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<ListOperationCommonResult>)o);
                    }

                    public void handleResult(HttpResult<ListOperationCommonResult> result) {
                        ListOperationCommonResult operationCommonResult = result.getResult();

                        // A success count above zero means the operation took effect. Otherwise a
                        // toast is shown and bookModel is left as it was.
                        if(operationCommonResult.getSuccess() > 0) {
                            if (action.equals("add")) {
                                new UpdatePopupWindow(BookDetailActivity.this).showSuccess(customerToolBar, "已加入购书单");
                                bookModel.setIn_cart(1);
                            } else {
                                new UpdatePopupWindow(BookDetailActivity.this).showSuccess(customerToolBar, "已从购书单移除");
                                bookModel.setIn_cart(0);
                            }
                        } else {
                            ToastUtils.showToast("操作失败");
                        }
                    }
                });
    }

    /**
     * delete book
     * @param bookId
     */
    public void deleteBook(String bookId) {
        ApiServiceHolder.getService().removeStudyBook(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new UpdatePopupWindow(BookDetailActivity.this).showFailure(customerToolBar, e.getMessage());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((HttpResult<RemoveBookResult>)o);
                    }

                    public void handleResult(HttpResult<RemoveBookResult> result) {
                        RemoveBookResult removeBookResult = result.getResult();

                        // Success is judged by the removed list being non-empty. An empty list
                        // shows nothing.
                        if(removeBookResult.getRemoved().size() > 0) {
                            new UpdatePopupWindow(BookDetailActivity.this).showSuccess(customerToolBar, "已从想读列表移除");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opened from the ad page, the activity also starts the main screen after the normal back
        // handling, so the user does not leave the app.
        if (isFromAd) {
            startActivity(new Intent(context, SSFMainActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_BOOK_TREND:
            case REQUEST_TREND_DETAIL:
                // The trend screen reports a deletion through "IsDeleted" or an edited item
                // through "TrendItem". When neither is present, nothing changes.
                boolean isDeleted = data.getBooleanExtra("IsDeleted", false);
                TrendItem newTrendItem = (TrendItem) data.getSerializableExtra("TrendItem");

                BookTrendListAdapter curAdapter;
                ArrayList<TrendItem> curTrends;
                // The request code identifies the list. REQUEST_TREND_DETAIL came from bookTrends
                // and REQUEST_BOOK_TREND from myTrends, because that is how each adapter's click
                // listener starts the screen.
                if (requestCode == REQUEST_TREND_DETAIL) {
                    curAdapter = bookTrendAdapter;
                    curTrends = bookTrends;
                } else {
                    curAdapter = myTrendAdapter;
                    curTrends = myTrends;
                }

                if (curAdapter == null || curTrends == null || curTrends.size() < 1) {
                    return;
                }
                // The shared position may be -1 or out of range if the list was reloaded in the
                // meantime. Such results are dropped rather than indexing outside the list.
                if (selectedTrendPosition < 0 || selectedTrendPosition >= curTrends.size()) {
                    return;
                }
                // A deletion removes the row with an item-level notify, and an edit replaces it in
                // place.
                if (isDeleted) {
                    curTrends.remove(selectedTrendPosition);
                    curAdapter.notifyItemRemoved(selectedTrendPosition);
                } else if (newTrendItem != null) {
                    curTrends.set(selectedTrendPosition, newTrendItem);
                    curAdapter.notifyItemChanged(selectedTrendPosition);
                }
                break;
            case REQUEST_ADD_TAGS:
                // Only the tags are reloaded, and the rest of the screen is left as it is.
                loadTags(bookId);
                break;
            case REQUEST_NEW_TREND:
                // A new trend can appear in either list, so everything is reloaded from page 1.
                initData();
                break;
            case REQUEST_BUY:
                // Returning from the buy screen refetches the book, because that screen may have
                // changed fields such as in_cart that the status views read. initData clears the
                // lists that the reload appends to.
                initData();
                break;
            default:
                break;
        }
    }
}
