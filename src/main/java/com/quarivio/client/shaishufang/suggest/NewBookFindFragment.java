/*
 * Shows the book discovery page: a banner, two recommended books, and grids of new and hot books,
 * each with a button that adds the book to or removes it from the reading cart. Server data
 * arrives through Rx requests that run on an IO thread and deliver to the main thread. The
 * discover request fills the cart badge, banner and both grids, and the recommend request fills
 * the two fixed book slots. Every cart toggle first calls updateCartCount, which reads and writes
 * the count stored as the badge's tag. Only when that call returns true does it change the book's
 * in-cart flag and the icon, and then it calls syncCartBook to send the change to the server.
 */
package com.quarivio.client.shaishufang.suggest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.CommonWebViewActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.ListOperationCommonResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.LoginAccountActivity;
import com.quarivio.client.shaishufang.popwindow.ConfirmPopupWindow;
import com.quarivio.client.shaishufang.popwindow.UpdatePopupWindow;
import com.quarivio.client.shaishufang.suggest.adapter.SmallBookFindAdapter;
import com.quarivio.client.shaishufang.suggest.entity.DiscoverPageInfo;
import com.quarivio.client.shaishufang.suggest.entity.RecommendBookResult;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.MyScrollView;
import com.quarivio.client.shaishufang.view.MySwipeRefreshLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class NewBookFindFragment extends BaseFragment {
    @BindView(R.id.scrollView)
    MyScrollView scrollView;

    @BindView(R.id.swipeRefreshLayout)
    MySwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.wantListImageView)
    ImageView wantListImageView;

    @BindView(R.id.wantNumTextView)
    TextView wantNumTextView;//求书单上的数量

    @BindView(R.id.bannerImageView)
    ConvenientBanner bannerImageView;

    @BindView(R.id.recommendBookTitleLayout)
    LinearLayout recommendBookTitleLayout;

    @BindView(R.id.newBookTitleLayout)
    LinearLayout newBookTitleLayout;

    @BindView(R.id.newBookRecyclerView)
    RecyclerView newBookRecyclerView;

    @BindView(R.id.hotBookTitleLayout)
    LinearLayout hotBookTitleLayout;

    @BindView(R.id.hotBookRecyclerView)
    RecyclerView hotBookRecyclerView;

    @BindView(R.id.newBookFindTipsImageView)
    ImageView newBookFindTipsImageView;

    /**
     * The last discover result; it is replaced each time a discover request succeeds.
     */
    private DiscoverPageInfo discoverPageInfo;

    /**
     * The two fixed recommendation slots; loadRecommendBooks fills slot 1 from the first book and
     * slot 2 from the second.
     */
    @BindView(R.id.bookLayout1)
    LinearLayout bookLayout1;

    @BindView(R.id.bookCoverImageView1)
    ImageView bookCoverImageView1;

    @BindView(R.id.cartStatusImageView1)
    ImageView cartStatusImageView1;

    @BindView(R.id.bookNameTextView1)
    TextView bookNameTextView1;

    @BindView(R.id.bookAuthorTextView1)
    TextView bookAuthorTextView1;

    @BindView(R.id.bookLayout2)
    LinearLayout bookLayout2;

    @BindView(R.id.bookCoverImageView2)
    ImageView bookCoverImageView2;

    @BindView(R.id.cartStatusImageView2)
    ImageView cartStatusImageView2;

    @BindView(R.id.bookNameTextView2)
    TextView bookNameTextView2;

    @BindView(R.id.bookAuthorTextView2)
    TextView bookAuthorTextView2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_book_find, container, false);
        // Binding must come before setupViews and the loads, because they use the bound fields.
        ButterKnife.bind(this, view);

        setupViews();
        loadDiscoverPage();
        loadRecommendBooks();

        return view;
    }

    /**
     * Requests the recommended books and fills the two slots. It runs when the view is created and
     * again when the recommend title is tapped.
     */
    private void loadRecommendBooks() {
        setTDEvent("recommend_book_reload");

        ApiServiceHolder.getService().getRecommendedBooks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<RecommendBookResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows the error text; the slots keep whatever they
                        // showed before.
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<RecommendBookResult> recommendBookResultHttpResult) {
                        handleRecommendResult(recommendBookResultHttpResult);
                    }

                    public void handleRecommendResult(HttpResult<RecommendBookResult> result) {
                        RecommendBookResult recommendResult = result.getResult();

                        // Each slot is filled only if the list is long enough. With one book, slot
                        // 2 is left as it was; with an empty list, nothing changes.
                        if (recommendResult.getBooks().size() > 0) {
                            final BookModel book = recommendResult.getBooks().get(0);
                            bindBookItem(book, bookLayout1, bookCoverImageView1, bookNameTextView1, bookAuthorTextView1, cartStatusImageView1);
                        }
                        if (recommendResult.getBooks().size() > 1) {
                            final BookModel book2 = recommendResult.getBooks().get(1);
                            bindBookItem(book2, bookLayout2, bookCoverImageView2, bookNameTextView2, bookAuthorTextView2, cartStatusImageView2);
                        }
                    }
                });


    }

    /**
     * Fills one book slot with its cover, name and author, and wires two click listeners. Tapping
     * the slot opens the book's detail page; tapping the cart icon toggles the cart. The starting
     * icon follows the same order of checks as the click: in the cart gives "yes", held (hold "1")
     * gives "null", and anything else gives "add".
     */
    private void bindBookItem(final BookModel book, View bookLayout, ImageView bookCoverImageView, TextView bookNameTextView, TextView bookAuthorTextView, final ImageView cartStatusImageView) {
        // The default cover is shown while the image loads and also if it fails to load.
        com.bumptech.glide.Glide.with(mActivity)
                .load(book.getImg())
                .placeholder(R.mipmap.book_default_cover)
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .into(bookCoverImageView);

        bookNameTextView.setText(book.getName());
        bookAuthorTextView.setText(book.getAuthor());

        //open book details activity
        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail page gets both the whole book model and its bid.
                Intent intent = new Intent(mActivity, BookDetailActivity.class);
                intent.putExtra("BookModel",book);
                intent.putExtra("bid",book.getBid());
                mActivity.startActivity(intent);
            }
        });

        // The book model is changed in place, so the icon's state and the next click both see the
        // new in_cart value.
        cartStatusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (1 == book.getIn_cart()) {
                    // When updateCartCount refuses, the flag, the icon and the server stay as they
                    // were.
                    if (updateCartCount("delete")) {//如果出错，不修改状态
                        book.setIn_cart(0);//修改缓存中的标志
                        cartStatusImageView.setImageResource(R.mipmap.icon_book_find_add);
                        syncCartBook("delete", book.getBid());

                    }
                } else if ("1".equals(book.getHold()))
                {
                    // A book already held by the user is added only after the user confirms in a
                    // popup. Cancel just closes the popup.
                    final ConfirmPopupWindow popWindow = new ConfirmPopupWindow(mActivity);
                    popWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                        @Override
                        public void onConfirm(ConfirmPopupWindow cancelVisitorPopupWindow) {
                            cancelVisitorPopupWindow.dismiss();
                            // On confirm the add goes ahead only if updateCartCount accepts it.
                            if (updateCartCount("add")) {
                                book.setIn_cart(1);
                                cartStatusImageView.setImageResource(R.mipmap.icon_book_find_yes);
                                syncCartBook("add", book.getBid());
                            }
                        }

                        @Override
                        public void onCancel(ConfirmPopupWindow cancelVisitorPopupWindow) {
                            cancelVisitorPopupWindow.dismiss();
                        }
                    });
                    popWindow.showWithMessage(newBookRecyclerView, "您已收录本书，确认加入购书单？");
                } else if (updateCartCount("add")) {
                    // A book that is neither in the cart nor held is added directly, if
                    // updateCartCount accepts it.
                    book.setIn_cart(1);
                    cartStatusImageView.setImageResource(R.mipmap.icon_book_find_yes);
                    syncCartBook("add", book.getBid());
                }

            }
        });

        //set cartStatus
        if (1 == book.getIn_cart())
            cartStatusImageView.setImageResource(R.mipmap.icon_book_find_yes);
        else if ("1".equals(book.getHold()))
            cartStatusImageView.setImageResource(R.mipmap.icon_book_find_null);
        else
            cartStatusImageView.setImageResource(R.mipmap.icon_book_find_add);
    }

    /**
     * Sets the pull-to-refresh colours and listener, and hides the tips image once the user has
     * opened the cart from this page.
     */
    private void setupViews() {
        //刷新界面菊花变色
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads only the discover page, not the recommended books. The spinner is
                // switched off in onCompleted or onError.
                swipeRefreshLayout.setRefreshing(true);
                loadDiscoverPage();
            }
        });

        // This flag is saved as true when the cart icon is tapped, so after that the tip stays
        // hidden on every later visit.
        if (PreferenceUtils.getNewBookFindFlag(PreferenceKey.IMGTIPS, false))
            newBookFindTipsImageView.setVisibility(View.GONE);
    }

    /**
     * Requests the discover page and hands the result to the badge, the banner and the two grids.
     * It runs on create, on every resume and on every pull-to-refresh.
     */
    private void loadDiscoverPage() {
        SSFLog.e("====", "调用方法");

        ApiServiceHolder.getService().getDiscoveries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<DiscoverPageInfo>>() {

                    @Override
                    public void onCompleted() {
                        // The spinner stops on success here, and on failure in onError.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A message containing "401" means the login expired: settings are
                        // cleared, the login screen is opened and this activity finishes.
                        if (e.getMessage() != null && e.getMessage().contains("401")) {
                            ToastUtils.showToast("登录信息已失效，请重新登录");
                            PreferenceUtils.clearSettings();
                            startActivity(new Intent(mActivity, LoginAccountActivity.class));
                            getActivity().finish();

                        }

                        // The error text is shown for every failure, including the 401 case above.
                        ToastUtils.showToast(e.getMessage());
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(HttpResult<DiscoverPageInfo> discoverPageInfoHttpResult) {
                        handleDiscoverResult(discoverPageInfoHttpResult);
                    }

                    public void handleDiscoverResult(HttpResult<DiscoverPageInfo> result) {
                        SSFLog.e("====", result.getResult().toString());

                        // The result is assumed to be non-null; the log call above already
                        // dereferences it.
                        discoverPageInfo = result.getResult();

                        // The server's cart count is written into the badge and its tag. Until
                        // this has run, the tag holds no Integer and updateCartCount refuses every
                        // cart toggle.
                        int userCartCount = discoverPageInfo.getUserCartCount();
                        //update cart count
                        showWantCount(userCartCount);

                        setupBanner(discoverPageInfo.getBannerAds());
                        setupNewBookList(discoverPageInfo.getRecentList());
                        setupHotBookList(discoverPageInfo.getHotList());
                    }
                });
    }

    /**
     * A null or empty list hides the banner and returns, so an earlier banner is not rebuilt in
     * that case.
     */
    private void setupBanner(List<DiscoverPageInfo.HeaderAdsBean> banners) {
        if ((banners == null) || (banners.size() < 1))
        {
            bannerImageView.setVisibility(View.GONE);
            return;
        }

        // Looping is turned off and the banner starts on the first page; the two drawables are the
        // normal and selected indicator dots.
        bannerImageView.setCanLoop(false);
        bannerImageView.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new HeaderAdHolder();
            }
        }, banners);

        bannerImageView.setPageIndicator(new int[]{R.drawable.banner_indicator_default, R.drawable.banner_indicator_selected});
        bannerImageView.setcurrentitem(0);

    }

    /**
     * One holder per banner page. createView makes a bare ImageView, and UpdateUI loads that
     * page's ad into it.
     */
    public class HeaderAdHolder implements com.bigkoo.convenientbanner.holder.Holder<DiscoverPageInfo.HeaderAdsBean> {
        private ImageView adImageView;

        @Override
        public View createView(Context context) {

            // The view is kept in a field so that bindAdImage, which runs after createView, can
            // load into it.
            adImageView = new ImageView(context);

            return adImageView;
        }

        @Override
        public void UpdateUI(Context context, int position, DiscoverPageInfo.HeaderAdsBean data) {
            bindAdImage(context, position, data);
        }

        public void bindAdImage(Context context, final int position, final DiscoverPageInfo.HeaderAdsBean da) {

            // No placeholder or error image is set, so a failed load leaves the view empty.
            com.bumptech.glide.Glide.with(NewBookFindFragment.this.mActivity)
                    .load(da.getImage())
                    .into(adImageView);


            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an ad opens the web view screen, passing the ad's url under "Url".
                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    intent.putExtra("Url", da.getUrl());
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Lists with fewer than 4 books are skipped, and a list already shown stays in place.
     * Otherwise a new adapter shows the books in a 3-column grid.
     */
    private void setupNewBookList(final List<BookModel> books) {
        if (books == null || books.size() < 4)
            return;

        final SmallBookFindAdapter adapter = new SmallBookFindAdapter(getActivity(), books);
        // The grid layout manager is replaced each time a list is loaded, together with the
        // adapter.
        newBookRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(mActivity, 3));

        newBookRecyclerView.setAdapter(adapter);

        adapter.setCartClickListener(new SmallBookFindAdapter.SmallBookCartClickListener() {
            @Override
            public void onCartClick(final int position) {
                // Positions outside the list are ignored, so a click that arrives after the list
                // has changed cannot read past its end.
                if (position < 0 || position >= books.size())
                    return;

                final BookModel book;
                book = books.get(position);

                // The same three cases as bindBookItem, except that the row is redrawn with
                // notifyItemChanged and no icon is set directly. The adapter is left to draw the
                // icon from the changed flag.
                if (1 == book.getIn_cart()) {
                    if (updateCartCount("delete")) {//如果出错，不修改状态
                        book.setIn_cart(0);//修改缓存中的标志
                        adapter.notifyItemChanged(position);//会重新layout，刷新
                        syncCartBook("delete", book.getBid());

                    }
                } else if ("1".equals(book.getHold()))
                {
                    // A held book goes through the same confirm popup, anchored to the new-books
                    // grid.
                    final ConfirmPopupWindow popWindow = new ConfirmPopupWindow(mActivity);
                    popWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                        @Override
                        public void onConfirm(ConfirmPopupWindow cancelVisitorPopupWindow) {
                            cancelVisitorPopupWindow.dismiss();
                            if (updateCartCount("add")) {
                                book.setIn_cart(1);
                                adapter.notifyItemChanged(position);
                                syncCartBook("add", book.getBid());
                            }
                        }

                        @Override
                        public void onCancel(ConfirmPopupWindow cancelVisitorPopupWindow) {
                            cancelVisitorPopupWindow.dismiss();
                        }
                    });
                    popWindow.showWithMessage(newBookRecyclerView, "您已收录本书，确认加入购书单？");
                } else if (updateCartCount("add")) {
                    book.setIn_cart(1);
                    adapter.notifyItemChanged(position);
                    syncCartBook("add", book.getBid());
                }

            }
        });
    }

    /**
     * Same rules as setupNewBookList: at least 4 books, a 3-column grid and the same cart toggle.
     * The only difference is that the confirm popup is anchored to the hot-books grid.
     */
    private void setupHotBookList(final List<BookModel> books) {
        if (books == null || books.size() < 4)
            return;

        final SmallBookFindAdapter adapter = new SmallBookFindAdapter(getActivity(), books);
        hotBookRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(mActivity, 3));

        hotBookRecyclerView.setAdapter(adapter);

        adapter.setCartClickListener(new SmallBookFindAdapter.SmallBookCartClickListener() {
            @Override
            public void onCartClick(final int position) {
                if (position < 0 || position >= books.size())
                    return;

                final BookModel book;
                book = books.get(position);

                if (1 == book.getIn_cart()) {
                    if (updateCartCount("delete")) {//如果出错，不修改状态
                        book.setIn_cart(0);//修改缓存中的标志
                        adapter.notifyItemChanged(position);//会重新layout，刷新
                        syncCartBook("delete", book.getBid());

                    }
                } else if ("1".equals(book.getHold()))
                {
                    final ConfirmPopupWindow popWindow = new ConfirmPopupWindow(mActivity);
                    popWindow.setOnActionListener(new ConfirmPopupWindow.OnActionListener() {
                        @Override
                        public void onConfirm(ConfirmPopupWindow cancelVisitorPopupWindow) {
                            cancelVisitorPopupWindow.dismiss();
                            if (updateCartCount("add")) {
                                book.setIn_cart(1);
                                adapter.notifyItemChanged(position);
                                syncCartBook("add", book.getBid());
                            }
                        }

                        @Override
                        public void onCancel(ConfirmPopupWindow cancelVisitorPopupWindow) {
                            cancelVisitorPopupWindow.dismiss();
                        }
                    });
                    popWindow.showWithMessage(hotBookRecyclerView, "您已收录本书，确认加入购书单？");
                } else if (updateCartCount("add")) {
                    book.setIn_cart(1);
                    adapter.notifyItemChanged(position);
                    syncCartBook("add", book.getBid());
                }
            }
        });

    }


    /**
     * 更新购物车计数显示
     *
     * @param addOrDelete "add" or "delete"
     * @return false if the count is unknown or the cart is already full
     */
    public boolean updateCartCount(String addOrDelete) {
        // Returns false if the view is already unbound, for example after the view was destroyed,
        // so callers change nothing.
        if (wantNumTextView == null)
            return false;

        // The badge is shown before the count is checked; showWantCount hides it again if the new
        // count is 0 or less.
        if (wantNumTextView.getVisibility() != View.VISIBLE)
            wantNumTextView.setVisibility(View.VISIBLE);

        UpdatePopupWindow writePopWindow = new UpdatePopupWindow(getActivity());

        // The tag is the count last written by showWantCount. Any other value, including null
        // before the first discover load, returns false with no change.
        Object tag = wantNumTextView.getTag();
        if (tag instanceof Integer) {
            int stored = (Integer) tag;
            // Adding raises the count by one, with a limit of 50. From a stored 50 the count would
            // become 51, so the popup warns and false is returned with the badge left at 50. From
            // 49 the count becomes 50 and the add succeeds.
            if (addOrDelete.equals("add")) {
                stored++;
                if (stored > 50) {
                    writePopWindow.showNoIcon(scrollView, "您的购书单中已有50本书，请先移除部分图书");
                    return false;
                } else
                    writePopWindow.showSuccess(scrollView, "已加入购书单");
            } else if (addOrDelete.equals("delete")) {
                // Deleting lowers the count without a lower limit check and always returns true.
                // From 1 the count becomes 0: no popup is shown and showWantCount hides the badge.
                stored--;
                if (stored > 0)//大于0，才显示，否则为不显示
                    writePopWindow.showSuccess(scrollView, "已从购书单移除");
            }

            // Writes the new count back into the tag so that the next toggle starts from it.
            showWantCount(stored);
        } else
            return false;

        return true;
    }

    /**
     * The count is stored both as text and as the tag; the tag is the value updateCartCount reads.
     */
    private void showWantCount(int wantCount) {
        if (wantCount <= 0) {
            // Counts of zero or less are saved as 0, which means a negative server value never
            // reaches the tag.
            wantNumTextView.setTag(0);
            wantNumTextView.setText("0");
            wantNumTextView.setVisibility(View.GONE);
        } else {
            wantNumTextView.setTag(wantCount);
            wantNumTextView.setText(String.valueOf(wantCount));
            // Counts of two digits or more (10 and up) get the wider badge background.
            if (wantCount > 9)
                wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num_big);
            else
                wantNumTextView.setBackgroundResource(R.mipmap.bg_cart_num);
        }
    }

    /**
     * Sends one cart change to the server. By the time it is called, the local flag, icon and
     * badge have already been updated.
     */
    public void syncCartBook(String addOrDelete, String bid) {
        // Only "add" and "delete" are accepted; any other string throws before a request is made.
        if (!addOrDelete.equals("add") && !addOrDelete.equals("delete"))
            throw new RuntimeException("添加书单参数异常");

        ApiServiceHolder.getService().operateCart(addOrDelete, bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ListOperationCommonResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HttpResult<ListOperationCommonResult> listOperationCommonResultHttpResult) {
                        handleCartResult(listOperationCommonResultHttpResult);
                    }

                    public void handleCartResult(HttpResult<ListOperationCommonResult> result) {
                    }
                });

    }

    /**
     * One handler for four views, chosen by view id.
     */
    @OnClick({R.id.wantListImageView, R.id.hotBookTitleLayout, R.id.newBookTitleLayout, R.id.recommendBookTitleLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wantListImageView:
                // Opening the cart saves the flag that setupViews checks, so the tip does not come
                // back.
                PreferenceUtils.saveNewBookFindFlag(PreferenceKey.IMGTIPS, true);
                newBookFindTipsImageView.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), CartActivity.class);
                getActivity().startActivity(intent);
                break;

            case R.id.recommendBookTitleLayout:
                // Tapping the recommend title loads a new set of recommended books.
                loadRecommendBooks();
                break;

            case R.id.newBookTitleLayout:
                Intent intent1 = new Intent(mActivity, SuggestBookActivity.class);
                intent1.putExtra("src", "new");
                // The badge text is passed as the count; it is "0" when the badge is hidden.
                intent1.putExtra("Count", wantNumTextView.getText());
                startActivity(intent1);
                break;

            case R.id.hotBookTitleLayout:
                Intent intent2 = new Intent(mActivity, SuggestBookActivity.class);
                intent2.putExtra("src", "hot");
                intent2.putExtra("Count", wantNumTextView.getText());
                startActivity(intent2);
                break;

        }
    }

    /**
     * Does nothing if the view is not bound.
     */
    public void scrollToTop() {
        if (scrollView != null)
            scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches the discover page again, so cart changes made on other screens
        // update the badge and the grids.
        loadDiscoverPage();
    }
}
