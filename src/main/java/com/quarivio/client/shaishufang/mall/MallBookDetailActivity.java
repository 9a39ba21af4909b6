/*
 * Shows a store book's details and short previews of its comments. onCreate reads the "bid" extra
 * and starts loadData, which pull-to-refresh and the loading layout's reload call again. A
 * successful detail request fills bookModel and binds the header and info rows. Only then does it
 * start loadComments, since the review section needs the book's ISBN. loadComments fires four
 * independent requests, each filling one section with at most PREVIEW_SIZE rows and hiding the
 * section when it comes back empty or fails. Clicks on the cover and the "all" links open the
 * image viewer or full lists, all carrying the book id.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookExtractListActivity;
import com.quarivio.client.shaishufang.corebusiness.CommentListActivity;
import com.quarivio.client.shaishufang.corebusiness.DouBanCommentListActivity;
import com.quarivio.client.shaishufang.corebusiness.ShortCommentListActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.BookComment;
import com.quarivio.client.shaishufang.corebusiness.entity.BookDBComment;
import com.quarivio.client.shaishufang.corebusiness.entity.BookExtracts;
import com.quarivio.client.shaishufang.corebusiness.entity.ShortComment;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.ExpandableTextView;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商城图书详情：图书信息，及短评、摘录、书评、豆瓣评论各取前几条，可进入全部列表。需传入"bid"。
 */
public class MallBookDetailActivity extends BaseActivity {
    /**
     * Row count asked for in each preview request, passed as a string alongside the page argument
     * "1".
     */
    private static final String PREVIEW_SIZE = "3";

    @BindView(R.id.headBgView)
    View headBgView;
    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;
    @BindView(R.id.bookNameOnCoverTextView)
    TextView bookNameOnCoverTextView;
    @BindView(R.id.bookCoverFrameLayout)
    FrameLayout bookCoverFrameLayout;
    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;
    @BindView(R.id.bookAuthorTextView)
    TextView bookAuthorTextView;
    @BindView(R.id.expandable_text)
    TextView expandableText;
    @BindView(R.id.expand_collapse)
    ImageButton expandCollapse;
    @BindView(R.id.bookDescExpandableTextView)
    ExpandableTextView bookDescExpandableTextView;
    @BindView(R.id.publishHouseTextView)
    TextView publishHouseTextView;
    @BindView(R.id.publishDateTextView)
    TextView publishDateTextView;
    @BindView(R.id.publishCoverTextView)
    TextView publishCoverTextView;
    @BindView(R.id.bookCategoryTextView)
    TextView bookCategoryTextView;
    @BindView(R.id.publishTimeTextView)
    TextView publishTimeTextView;
    @BindView(R.id.bookInfoLayout)
    LinearLayout bookInfoLayout;
    @BindView(R.id.shortCommentContainerLinearLayout)
    LinearLayout shortCommentContainerLinearLayout;
    @BindView(R.id.allShortCommendTextView)
    TextView allShortCommendTextView;
    @BindView(R.id.shortCommentLinearLayout)
    LinearLayout shortCommentLinearLayout;
    @BindView(R.id.bookExtractContainerLinearLayout)
    LinearLayout bookExtractContainerLinearLayout;
    @BindView(R.id.allBookExtractTextView)
    TextView allBookExtractTextView;
    @BindView(R.id.bookExtractLinearLayout)
    LinearLayout bookExtractLinearLayout;
    @BindView(R.id.bookCommentContainerLinearLayout)
    LinearLayout bookCommentContainerLinearLayout;
    @BindView(R.id.allBookCommentTextView)
    TextView allBookCommentTextView;
    @BindView(R.id.bookCommentLinearLayout)
    LinearLayout bookCommentLinearLayout;
    @BindView(R.id.doubanCommentContainerLinearLayout)
    LinearLayout doubanCommentContainerLinearLayout;
    @BindView(R.id.allDouBanCommentTextView)
    TextView allDouBanCommentTextView;
    @BindView(R.id.doubanCommentLinearLayout)
    LinearLayout doubanCommentLinearLayout;
    @BindView(R.id.scrollview)
    NestedScrollView scrollview;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    /**
     * Read once in onCreate, so refreshes reuse the same id. It keys the detail request and three
     * of the preview requests, and is passed on to every screen opened from here.
     */
    private String bookId;
    /**
     * Null until the first detail response arrives. onClick returns early while it is null, and
     * loadComments reads its ISBN.
     */
    private BookModel bookModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_book_detail);
        // Must follow setContentView, because it looks up the @BindView views in the inflated
        // layout. Every view field is null before this call.
        ButterKnife.bind(this);
        bookId = getIntent().getStringExtra("bid");
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadData();
            }
        });
        // Only the first load sets the Loading state. A pull-to-refresh keeps the current content
        // on screen while the swipe spinner runs.
        loadingLayout.setStatus(LoadingLayout.Loading);
        loadData();
    }

    /**
     * Fetches the book detail. It is called on start, on pull-to-refresh, and on reload from the
     * error state.
     */
    private void loadData() {
        ApiServiceHolder.getService().getGoodsDetail(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<BookModel>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<BookModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is stopped on failure as well as success, so a failed
                        // refresh does not leave it running. The Error status then offers a
                        // reload.
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtils.showToast(e.getMessage());
                        loadingLayout.setStatus(LoadingLayout.Error);
                    }

                    @Override
                    public void onNext(HttpResult<BookModel> result) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Replaced on every successful load, so click targets and the review
                        // request use the latest response.
                        bookModel = result.getResult();
                        bindBookInfo();
                        loadingLayout.setStatus(LoadingLayout.Success);
                        // Comments start only after the book arrives, because the review request
                        // reads bookModel's ISBN. Each refresh reloads all four sections.
                        loadComments();
                    }
                });
    }

    private void bindBookInfo() {
        customerToolBar.setTitleText(bookModel.getName());
        // The header color changes only when index_color is present; otherwise it keeps its
        // current color. The value must be in a form Color.parseColor accepts, such as "#RRGGBB".
        if (!TextUtils.isEmpty(bookModel.getIndex_color())) {
            headBgView.setBackgroundColor(Color.parseColor(bookModel.getIndex_color()));
        }
        bookNameTextView.setText(bookModel.getName());
        bookAuthorTextView.setText(bookModel.getAuthor());
        // The name is drawn on the cover only when there is no image URL, so a default cover still
        // shows the title. When an image URL exists, the text is cleared.
        bookNameOnCoverTextView.setText(TextUtils.isEmpty(bookModel.getImg()) ? bookModel.getName() : "");
        // The default cover shows while the image loads and replaces it if the load fails.
        Glide.with(this).load(bookModel.getImg()).placeholder(R.mipmap.book_default_cover).error(R.mipmap.book_default_cover).into(bookCoverImageView);
        if (TextUtils.isEmpty(bookModel.getDesc())) {
            bookDescExpandableTextView.setText("暂无简介");
        } else {
            // The description is parsed as HTML, so tags in it format the text instead of showing
            // literally.
            bookDescExpandableTextView.setText(Html.fromHtml(bookModel.getDesc()));
        }
        // Each row gets a fixed label, and emptyToDefault fills null or empty values with a
        // placeholder word, so no row shows a bare label.
        publishHouseTextView.setText("出版社：" + emptyToDefault(bookModel.getPress()));
        publishDateTextView.setText("出版时间：" + emptyToDefault(bookModel.getPublictime()));
        publishCoverTextView.setText("装帧：" + emptyToDefault(bookModel.getSize()));
        bookCategoryTextView.setText("分类：" + emptyToDefault(bookModel.getCategoryname()));
        publishTimeTextView.setText("定价：" + emptyToDefault(bookModel.getPrice()));
    }

    private String emptyToDefault(String value) {
        // TextUtils.isEmpty treats null and "" alike; a whitespace-only value is shown as it is.
        return TextUtils.isEmpty(value) ? "暂无" : value;
    }

    /**
     * 每个区块取前几条；无内容时隐藏该区块。
     */
    private void loadComments() {
        // The four requests are independent and may finish in any order. Each touches only its own
        // section views.
        ApiServiceHolder.getService().getShortComments(bookId, PREVIEW_SIZE, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<ShortComment>>bindToLifecycle())
                .subscribe(new SectionSubscriber<HttpResult<ShortComment>>(shortCommentContainerLinearLayout) {
                    @Override
                    public void onNext(HttpResult<ShortComment> result) {
                        // Rows are cleared first, so a refresh replaces the previous preview
                        // instead of adding to it.
                        shortCommentLinearLayout.removeAllViews();
                        for (ShortComment.CommentsBean comment : result.getResult().getComments()) {
                            addItem(shortCommentLinearLayout, comment.getUsername(), comment.getContent());
                        }
                        // The container is shown only if at least one row was added. An empty list
                        // hides it.
                        showSection(shortCommentContainerLinearLayout, shortCommentLinearLayout);
                    }
                });
        ApiServiceHolder.getService().getBookExcerpts(bookId, PREVIEW_SIZE, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<BookExtracts>>bindToLifecycle())
                .subscribe(new SectionSubscriber<HttpResult<BookExtracts>>(bookExtractContainerLinearLayout) {
                    @Override
                    public void onNext(HttpResult<BookExtracts> result) {
                        bookExtractLinearLayout.removeAllViews();
                        for (BookExtracts.ExcerptsBean excerpt : result.getResult().getExcerpts()) {
                            addItem(bookExtractLinearLayout, excerpt.getUsername(), excerpt.getContent());
                        }
                        showSection(bookExtractContainerLinearLayout, bookExtractLinearLayout);
                    }
                });
        ApiServiceHolder.getService().getBookComments(bookId, PREVIEW_SIZE, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<BookComment>>bindToLifecycle())
                .subscribe(new SectionSubscriber<HttpResult<BookComment>>(bookCommentContainerLinearLayout) {
                    @Override
                    public void onNext(HttpResult<BookComment> result) {
                        bookCommentLinearLayout.removeAllViews();
                        for (BookPostDetailModel post : result.getResult().getList()) {
                            // Here the post title is the row heading and the author's username the
                            // body, the reverse of the short comment and excerpt rows.
                            addItem(bookCommentLinearLayout, post.getTitle(), post.getUser().getUsername());
                        }
                        showSection(bookCommentContainerLinearLayout, bookCommentLinearLayout);
                    }
                });
        // Keyed by ISBN instead of bid, and its result has no HttpResult wrapper. PREVIEW_SIZE and
        // "1" sit in swapped positions compared with the other three calls.
        ApiServiceHolder.getService().getDoubanReviews(bookModel.getIsbn(), "1", PREVIEW_SIZE, "YOUR_API_KEY", "json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BookDBComment>bindToLifecycle())
                .subscribe(new SectionSubscriber<BookDBComment>(doubanCommentContainerLinearLayout) {
                    @Override
                    public void onNext(BookDBComment result) {
                        doubanCommentLinearLayout.removeAllViews();
                        for (BookDBComment.EntryBean entry : result.getEntry()) {
                            // Each entry's title and summary text are read from their $t values.
                            addItem(doubanCommentLinearLayout, entry.getTitle().get$t(), entry.getSummary().get$t());
                        }
                        showSection(doubanCommentContainerLinearLayout, doubanCommentLinearLayout);
                    }
                });
    }

    private void showSection(LinearLayout container, LinearLayout items) {
        // Visibility depends on rows actually added, not on any count field in the response.
        container.setVisibility(items.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflated with the parent but not attached, so the row gets the parent's layout params before
     * addView adds it.
     */
    private void addItem(LinearLayout parent, String title, String content) {
        View item = getLayoutInflater().inflate(R.layout.item_mall_book_comment, parent, false);
        ((TextView) item.findViewById(R.id.itemTitleTextView)).setText(title);
        ((TextView) item.findViewById(R.id.itemContentTextView)).setText(content);
        parent.addView(item);
    }

    /**
     * Shared subscriber for the preview sections. Completion does nothing, and any error hides the
     * section it was given. It is an inner class, so subclasses reach the activity's views and
     * addItem.
     */
    private abstract class SectionSubscriber<T> extends Subscriber<T> {
        private final View container;

        SectionSubscriber(View container) {
            this.container = container;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Failures here are silent, unlike the detail request, which shows a toast and the
            // Error state.
            container.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.bookCoverFrameLayout, R.id.allShortCommendTextView, R.id.allBookExtractTextView, R.id.allBookCommentTextView, R.id.allDouBanCommentTextView})
    public void onClick(View view) {
        // Clicks before the detail arrives, or after a failed first load, are ignored, since most
        // targets need the book's name, image or ISBN.
        if (bookModel == null) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            // The cover opens the image viewer with a one-image array, starting at index 0.
            case R.id.bookCoverFrameLayout:
                intent = new Intent(this, ImagePagerActivity.class);
                intent.putExtra("images", new String[]{bookModel.getImg()});
                intent.putExtra("image_index", 0);
                break;
            case R.id.allShortCommendTextView:
                intent = new Intent(this, ShortCommentListActivity.class);
                intent.putExtra("BookName", bookModel.getName());
                break;
            case R.id.allBookExtractTextView:
                intent = new Intent(this, BookExtractListActivity.class);
                intent.putExtra("BookName", bookModel.getName());
                break;
            case R.id.allBookCommentTextView:
                // The full review list gets only the bid, which is added after the switch.
                intent = new Intent(this, CommentListActivity.class);
                break;
            // Covers allDouBanCommentTextView, the only view in the @OnClick list not matched
            // above. It passes the ISBN and name under their own "shaishufang." keys.
            default:
                intent = new Intent(this, DouBanCommentListActivity.class);
                intent.putExtra("shaishufang.isbn", bookModel.getIsbn());
                intent.putExtra("shaishufang.bookName", bookModel.getName());
                break;
        }
        // Every target gets the bid, so each branch adds only what differs.
        intent.putExtra("bid", bookId);
        startActivity(intent);
    }
}
