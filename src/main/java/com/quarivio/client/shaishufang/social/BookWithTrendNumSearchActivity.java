/*
 * Runs a keyword search for books with trend numbers, shows the results in a three-column grid
 * that loads page by page, and keeps recent keywords as tappable tags. A search from the title bar
 * resets the paging state, cancels any request still running, moves the keyword to the front of
 * the history and then calls loadBooks. Scrolling near the end raises page and calls loadBooks
 * again. loadBooks and its subscriber share page, isLoading, keyword and the books list, which the
 * adapter reads by reference. Each history change is saved back through CommonUtils under the same
 * slot it was read from.
 */
package com.quarivio.client.shaishufang.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.TrendBookListAdapter;
import com.quarivio.client.shaishufang.social.entity.TrendBookListAdapterItemBean;
import com.quarivio.client.shaishufang.social.entity.TrendBookResult;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 书籍关键字搜索
 */
public class BookWithTrendNumSearchActivity extends BaseActivity {
    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.historyLinearLayout) LinearLayout historyLinearLayout;
    @BindView(R.id.historyFlexboxLayout) FlexboxLayout historyFlexboxLayout;
    @BindView(R.id.clearhistoryImageView) ImageView clearhistoryImageView;

    @BindView(R.id.loadingLayout) LoadingLayout loadingLayout;
    /**
     * 1-based page number sent to the server; reset to 1 by a new search and raised by the scroll
     * listener just before loadBooks.
     */
    private int page = 1;
    private final int pageSize = 15;
    /**
     * Gates scroll paging together with isLoading; every new search sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True from the start of loadBooks until onCompleted or onError, so further scrolling cannot
     * ask for the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Kept so a new search can unsubscribe the previous request, which stops late results for the
     * old keyword from being appended to the freshly cleared list.
     */
    private Subscription booksSubscription;
    private String keyword = "";
    /**
     * The adapter holds this same list, so it is only cleared or appended in place and then
     * notified, never replaced.
     */
    private ArrayList<TrendBookListAdapterItemBean> books = new ArrayList<>();
    private TrendBookListAdapter bookAdapter;


    /**
     * Keywords ordered newest first and rendered as tags by showHistory.
     */
    public ArrayList<String> searchHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_with_trend_num_search);
        ButterKnife.bind(this);

        // Must be read before initViews, because initViews ends with showHistory, which builds the
        // tags from this list.
        searchHistory = CommonUtils.getHistory(8);
        initViews();
    }

    private void initViews() {
        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadBooks();
            }
        });

        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String search) {
                // Reset paging first, then cancel the old request and empty the list, so the first
                // page of the new keyword lands in an empty list.
                keyword = search;
                page = 1;
                hasMore = true;
                if (booksSubscription != null) {
                    booksSubscription.unsubscribe();
                }
                books.clear();
                addKeywordToHistory();
                showHistory();
                loadBooks();
            }
        });
        customerSearchTitle.setOnCancelListener(new CustomerSearchTitle.OnCancelListener() {
            @Override
            public void onCancel() {
                // Shows the panel again with the tags that were already built, without rebuilding
                // them.
                historyLinearLayout.setVisibility(View.VISIBLE);
            }
        });

        bookAdapter = new TrendBookListAdapter(mContext, books);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext,3));
        recyclerView.setAdapter(bookAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int distanceX, int distanceY) {
                super.onScrolled(recyclerView, distanceX, distanceY);
                // The cast needs the grid manager set above to be a LinearLayoutManager subtype,
                // otherwise scrolling throws ClassCastException.
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Fires only when the last visible position equals size minus 4: with the first 15
                // books loaded, reaching position 11 loads page 2.
                if (lastPosition == books.size() - 4 && hasMore && !isLoading){
                    page ++ ;
                    loadBooks();
                }
            }
        });

        clearhistoryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否删除所有的搜索历史？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cleared in place so the field keeps the same list; the empty list is
                        // saved and the panel hidden.
                        searchHistory.clear();
                        CommonUtils.saveHistory(8, searchHistory);
                        historyLinearLayout.setVisibility(View.GONE);
                    }
                });
                builder.create().show();
            }
        });

        showHistory();
    }

    /**
     * Rebuilds every tag on each call; removeAllViews keeps tags from the previous call from being
     * shown twice.
     */
    private void showHistory() {
        if (searchHistory.size() <= 0) {
            historyLinearLayout.setVisibility(View.GONE);
            return;
        }
        historyLinearLayout.setVisibility(View.VISIBLE);
        historyFlexboxLayout.removeAllViews();
        for (int i = 0; i < searchHistory.size(); i++) {
            historyFlexboxLayout.addView(createHistoryTag(i, searchHistory));
        }
    }

    /**
     * The click reads history.get(position) at tap time; onSearch calls showHistory right after
     * reordering the list, so each tag's index stays aligned with its text.
     */
    private TextView createHistoryTag(final int position, final List<String> history) {
        TextView textView = new TextView(this);

        textView.setGravity(Gravity.CENTER);
        textView.setText(history.get(position));
        textView.setTextSize(14);
        textView.setLines(1);
        textView.setTextColor(getResources().getColor(R.color.textTitle));
        // The tag background is only set on API 16 and above; older devices keep the default
        // TextView background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(getResources().getDrawable(R.drawable.bg_search_history_checkbox));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = history.get(position);
                customerSearchTitle.setTextAndSearch(keyword);
            }
        });

        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        // 15dp is converted to pixels and used as the left and top margins only, which spaces the
        // tags as they wrap.
        int padding = DisplayUtil.dp2px(this, 15);
        params.setMargins(padding, padding, 0, 0);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Example: history [a, b, c] and keyword b gives [b, a, c]; with ten entries and a new
     * keyword, index 9 is dropped before the insert, so the list stays at ten.
     */
    private void addKeywordToHistory() { // 最近的搜索结果放到最前面
        for (int i = 0; i < searchHistory.size(); i++) {
            if (keyword.equals(searchHistory.get(i))){ // 删除相同的历史记录
                searchHistory.remove(i);
            }
        }
        if(searchHistory.size() >= 10){
            searchHistory.remove(9);
        }
        searchHistory.add(0, keyword);
        CommonUtils.saveHistory(8, searchHistory);
    }

    private void loadBooks(){ // 加载更多书籍
        // Hides the history panel whenever a load starts, including later pages and reloads from
        // the loading layout.
        historyLinearLayout.setVisibility(View.GONE);
        isLoading = true;
        // Arguments go as keyword, page size, page; the request runs on the io scheduler and
        // callbacks arrive on the main thread, so the subscriber may touch books and views
        // directly.
        booksSubscription = ApiServiceHolder.getService().searchUserTrendBooks(keyword,pageSize,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Status comes from the whole accumulated list, so an empty later page
                        // after earlier results still shows Success.
                        isLoading = false;
                        if (books.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // Offline is checked before the error type, so a network drop shows status
                        // 3 even for an API error. Errors whose message contains the host string
                        // show status 2. e.getMessage() may be null here.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (e.getMessage() == null || !e.getMessage().contains("app-host.example")) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showMessage(customerSearchTitle, e.getMessage() != null ? e.getMessage() : e.toString());
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleBooksResult((HttpResult) o);
                    }
                });
    }

    /**
     * Appends one page to books and redraws the whole adapter; it relies on the result and its
     * books list being non-null.
     */
    private void handleBooksResult(HttpResult<TrendBookResult.DynamicBooksBean> httpResult) {
        TrendBookResult.DynamicBooksBean dynamicBooksBean = httpResult.getResult();
        List<TrendBookResult.DynamicBooksBean.BooksBean> bean = dynamicBooksBean.getBooks();
        books.addAll(toListItems(bean));
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list in the same order as the beans, leaving them unchanged; empty input gives
     * an empty list and nothing is appended.
     */
    private ArrayList<TrendBookListAdapterItemBean> toListItems(List<TrendBookResult.DynamicBooksBean.BooksBean> beans) { // 把返回的bean结果重新封装成 ListItems
        ArrayList<TrendBookListAdapterItemBean> items = new ArrayList<>();
        for (TrendBookResult.DynamicBooksBean.BooksBean bean : beans) {
            TrendBookListAdapterItemBean item = new TrendBookListAdapterItemBean(2, bean);
            items.add(item);
        }
        return items;
    }
}
