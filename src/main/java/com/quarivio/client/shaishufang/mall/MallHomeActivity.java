/*
 * Shows a paged, searchable and filterable list of mall books with a cart total badge, and lets
 * the user add a book to the cart. Every list change goes through loadBooks, which sends the
 * shared requestParams map (page_index, page_size and optionally q, order, type). The reply either
 * replaces or extends the books list that the adapter reads. Refresh, search, clear, filter
 * dismissal and a created order all reset pageIndex to the first page and hasMore to true before
 * loading, while scrolling near the end advances pageIndex. The cart total is kept in cartMoney
 * and redrawn through updateCartMoney from page loads, add-to-cart replies and the cart screen's
 * result.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.adapter.MallBookAdapter;
import com.quarivio.client.shaishufang.mall.entity.AddBookToCartResult;
import com.quarivio.client.shaishufang.mall.entity.MallHomeInfo;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.popwindow.MallFilterPopupWindow;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MallHomeActivity extends BaseActivity {
    @BindView(R.id.toolbarLeftImageView)
    ImageView toolbarLeftImageView;
    @BindView(R.id.toolbarTitleTextView)
    TextView toolbarTitleTextView;
    @BindView(R.id.cartImageView)
    ImageView cartImageView;
    @BindView(R.id.cartMoneyTextView)
    TextView cartMoneyTextView;
    @BindView(R.id.searchEditText)
    EditText searchEditText;
    @BindView(R.id.clearImageView)
    ImageView clearImageView;
    @BindView(R.id.filterTextView)
    TextView filterTextView;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Pages are counted from 1. Each time pageIndex changes it is copied into requestParams under
     * "page_index", because loadBooks sends only the map.
     */
    private final int firstPageIndex = 1;
    private int pageIndex = firstPageIndex;
    private final int pageSize = 20;

    /**
     * True from a page request's onStart until its onCompleted or onError. Only the scroll
     * listener checks it, so scrolling cannot start a second page request while one is running.
     */
    private boolean loading;
    /**
     * Cleared when a page returns fewer than pageSize books, which stops scroll paging until a
     * reset sets it back to true.
     */
    private boolean hasMore = true;

    private MallBookAdapter adapter;
    private ArrayList<MallHomeInfo.MallBook> books = new ArrayList<>();

    private MallFilterPopupWindow filterPopupWindow;

    /**
     * Query sent with every page request. Keys added later (q, order, type) are overwritten but
     * never removed, so they persist across refreshes and paging.
     */
    private Map<String, String> requestParams = new HashMap<>();

    /**
     * Cart total kept as a double; updateCartMoney shows only its integer part.
     */
    private double cartMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_home);
        ButterKnife.bind(this);

        initViews();

        loadBooks();
    }

    private void initViews() {
        // The map must hold both paging keys before the first loadBooks call in onCreate.
        requestParams.put("page_index", "" + pageIndex);
        requestParams.put("page_size", pageSize + "");

        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Books are not cleared here. handleBooksResult replaces them when the first page
                // arrives, so the old list stays visible during the refresh.
                pageIndex = 1;
                hasMore = true;
                requestParams.put("page_index", "" + pageIndex);

                loadBooks();

                swipeRefreshLayout.setRefreshing(true);
            }
        });

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        adapter = new MallBookAdapter(mContext, books);
        adapter.setCartClickListener(new MallBookAdapter.CartClickListener() {
            @Override
            public void onCartClick(final int position) {
                // Ignores a stale position from the adapter, since a search or filter may have
                // cleared or shortened books in the meantime.
                if (position < 0 || position >= books.size()) return;

                addToCart(position);
            }
        });
        recyclerView.setAdapter(adapter);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP sends one search per Enter press rather than one per
                // key event. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    requestParams.put("q", searchEditText.getText().toString());
                    KeyboardUtils.hideKeyboard(mContext, searchEditText);

                    pageIndex = 1;
                    hasMore = true;
                    requestParams.put("page_index", "" + pageIndex);

                    // Clearing at once empties the list before the response arrives.
                    books.clear();
                    loadBooks();
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearImageView.setVisibility(View.VISIBLE);
                } else {
                    clearImageView.setVisibility(View.GONE);
                }
            }
        });
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                // Stores an empty query instead of removing the key, so the map still holds three
                // entries afterwards.
                requestParams.put("q", "");
                KeyboardUtils.hideKeyboard(mContext, searchEditText);

                pageIndex = 1;
                hasMore = true;
                requestParams.put("page_index", "" + pageIndex);

                books.clear();
                loadBooks();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPositon = layoutManager.findLastVisibleItemPosition();
                // Prefetch threshold: with 20 items loaded, the next page is requested once the
                // last visible position reaches 16. This happens only if more pages exist and no
                // load is running.
                if (lastVisibleItemPositon >= adapter.getItemCount() - 4
                        && hasMore && loading == false) {
                    pageIndex++;
                    requestParams.put("page_index", "" + pageIndex);
                    loadBooks();
                }
            }
        });
    }

    /**
     * Sends the book's id to the cart API. The reply's price is added to cartMoney in
     * handleAddResult, and onCompleted marks the row as in the cart.
     */
    private void addToCart(final int position) {
        String bid = books.get(position).getBid();
        ApiServiceHolder.getService()
                .addBookToCart(bid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//在主线程处理结果
                .compose(bindToLifecycle())//绑定生命周期
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        handleAddResult((HttpResult<AddBookToCartResult>) result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        try {
                            // Any exception here is printed and ignored, such as
                            // IndexOutOfBoundsException when books shrank before the reply came.
                            books.get(position).setInCart(1);
                            // While the adapter has an ad URL its positions are one ahead of the
                            // books list, so the row to redraw is position + 1.
                            if (TextUtils.isEmpty(adapter.getAdUrl())) {
                                adapter.notifyItemChanged(position);
                            } else {
                                adapter.notifyItemChanged(position + 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mUpdatePopupWindow.showMessage(toolbarTitleTextView, e.getMessage());
                    }

                    public void handleAddResult(HttpResult<AddBookToCartResult> result) {
                        AddBookToCartResult addBookToCartResult = result.getResult();

                        // Adds to the running total rather than replacing it. The next page load
                        // overwrites cartMoney with the server's cart price.
                        cartMoney += addBookToCartResult.getPrice();
                        updateCartMoney(cartMoney);
                    }
                });
    }

    /**
     * Below 1 the badge is hidden; otherwise the integer part is shown, capped as "999+", on a
     * background chosen by digit count. For example, 45.8 shows "45" on the two-digit image and
     * 0.5 hides the badge. 1234 shows "999+" on the four-digit image, because the length is taken
     * from 1234 and not from the text. Values of 10000 or more have five digits, match no case,
     * and keep the background set before.
     */
    private void updateCartMoney(double cartMoney) {
        this.cartMoney = cartMoney;
        int intMoney = (int) cartMoney;
        if (intMoney <= 0) {
            cartMoneyTextView.setVisibility(View.GONE);
        } else {
            cartMoneyTextView.setVisibility(View.VISIBLE);

            if (intMoney > 999) {
                cartMoneyTextView.setText("999+");
            } else {
                cartMoneyTextView.setText(String.valueOf(intMoney));
            }

            switch (String.valueOf(intMoney).length()) {
                case 1:
                    cartMoneyTextView.setBackgroundResource(R.mipmap.icon_mall_cart_money1);
                    break;
                case 2:
                    cartMoneyTextView.setBackgroundResource(R.mipmap.icon_mall_cart_money2);
                    break;
                case 3:
                    cartMoneyTextView.setBackgroundResource(R.mipmap.icon_mall_cart_money3);
                    break;
                case 4:
                    cartMoneyTextView.setBackgroundResource(R.mipmap.icon_mall_cart_money4);
                    break;
            }
        }
    }

    @OnClick({R.id.toolbarLeftImageView, R.id.cartImageView, R.id.cartMoneyTextView, R.id.filterTextView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbarLeftImageView:
                onBackPressed();
                break;
            case R.id.cartImageView:
            case R.id.cartMoneyTextView:
                Intent intent = new Intent(mContext, MallCartActivity.class);
                // Request code 1 is matched in onActivityResult to read the cart screen's result.
                startActivityForResult(intent, 1);
                break;
            case R.id.filterTextView:
                // The popup exists only after a first page has loaded while requestParams held
                // just the paging keys; before that, a tap does nothing.
                if (filterPopupWindow != null
                        && !filterPopupWindow.isShowing()) {
                    filterPopupWindow.showAtAnchor(filterTextView);
                }
                break;
        }
    }

    private void loadBooks() {
        // Records which page this request is for, so onError can tell whether pageIndex has moved
        // on since.
        final int requestedPageIndex = pageIndex;
        ApiServiceHolder.getService()
                .getMallGoods(requestParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//在主线程处理结果
                .compose(bindToLifecycle())//绑定生命周期
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        handleBooksResult((HttpResult<MallHomeInfo>) result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loading = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                        // Rolls back a failed later page so the next scroll retries it. For
                        // example, if page 3 fails while pageIndex is still 3, it returns to 2. If
                        // the failed page was the first, or a reset has already set pageIndex to
                        // 1, nothing changes.
                        if (requestedPageIndex > firstPageIndex && pageIndex == requestedPageIndex) {
                            pageIndex--;
                            requestParams.put("page_index", "" + pageIndex);
                        }
                        adapter.notifyDataSetChanged();
                        SSFLog.e("===", e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                        loading = false;
                        if (books.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    public void handleBooksResult(HttpResult<MallHomeInfo> result) {
                        MallHomeInfo mallHomeInfo = result.getResult();
                        // The first page replaces the list; later pages append to it.
                        if (pageIndex == firstPageIndex) {
                            books.clear();
                        }

                        // 只有分页参数时设置标题和筛选栏
                        if (requestParams.size() == 2) {
                            // Exactly two entries means no q, order or type key has been added
                            // yet. Once any of them is added, even as an empty string, later loads
                            // leave the title, header image and filter popup unchanged.
                            toolbarTitleTextView.setText(mallHomeInfo.getTitle());
                            adapter.setAdUrl(mallHomeInfo.getHeaderImg());
                            setupFilter(mallHomeInfo);
                        }

                        // 更新购物车金额
                        cartMoney = mallHomeInfo.getCartPrice();
                        updateCartMoney(cartMoney);

                        if (mallHomeInfo.getBooks() != null) {
                            // A short page marks the end: with pageSize 20, a page of 13 books
                            // sets hasMore to false. A null book list leaves both books and
                            // hasMore unchanged.
                            if (mallHomeInfo.getBooks().size() < pageSize) {
                                hasMore = false;
                            }

                            books.addAll(mallHomeInfo.getBooks());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Runs on every qualifying load and replaces any earlier popup. Its dismiss listener reloads
     * from page one when a choice was made.
     */
    private void setupFilter(MallHomeInfo mallHomeInfo) {
        filterPopupWindow = new MallFilterPopupWindow(mContext,
                mallHomeInfo.getSortColumns(),
                mallHomeInfo.getCategories());
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ArrayList<MallHomeInfo.FilterBean> filters = filterPopupWindow.getSelectedFilters();
                // Fewer than two selections is not a complete choice, so dismissing the popup
                // leaves the list as it is.
                if (filters == null || filters.size() < 2) {
                    return;
                }

                pageIndex = 1;
                hasMore = true;
                books.clear();
                requestParams.put("page_index", "" + pageIndex);
                requestParams.put("order", filters.get(0).getKey());
                String categories = filters.get(1).getKey();
                // The second selection's key is a comma-separated list and is sent as a JSON
                // array, so "3,5" becomes ["3","5"].
                String[] arr = categories.split(",");
                requestParams.put("type", new Gson().toJson(arr));
                SSFLog.e("===order", filters.get(0).getKey());
                SSFLog.e("===type", new Gson().toJson(arr));

                loadBooks();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful result from the cart screen, which was started with request
        // code 1.
        if (resultCode == RESULT_OK
                && requestCode == 1
                && data != null) {
            boolean isOrderCreated = data.getBooleanExtra("OrderCreated", false);
            if (isOrderCreated) {
                // A created order reloads from page one, which also refreshes the cart total from
                // the server.
                pageIndex = 1;
                hasMore = true;
                requestParams.put("page_index", "" + pageIndex);

                loadBooks();

                swipeRefreshLayout.setRefreshing(true);
            } else {
                // Otherwise the cart returns its total as an int extra, defaulting to 0 (which
                // hides the badge), along with the ids still in the cart.
                cartMoney = data.getIntExtra("TotalMoney", 0);
                updateCartMoney(cartMoney);

                ArrayList<String> bids = data.getStringArrayListExtra("Bids");
                if (bids != null) {
                    // Each book is marked in the cart exactly when its id appears in Bids. A
                    // missing list leaves the flags unchanged, but the adapter still redraws.
                    for (MallHomeInfo.MallBook book : books) {
                        boolean contain = false;
                        for (String bid : bids) {
                            if (bid.equals(book.getBid())) {
                                contain = true;
                                break;
                            }
                        }
                        book.setInCart(contain ? 1 : 0);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
