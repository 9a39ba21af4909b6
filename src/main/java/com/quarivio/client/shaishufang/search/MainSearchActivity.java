/*
 * Search screen that queries either the user's study books or all books and shows the results in a
 * three-column grid with paging. Which mode is active is held only in the selected state of the
 * two tab TextViews; every search path checks studyBookTextView.isSelected(). The books list is
 * shared with the adapter, and page, hasMore, loadingMore and keyword are shared by the search
 * box, tab clicks, reload and scroll listener. A new search resets page to 1, clears the list and
 * notifies the adapter before fetching; each response appends a page and clears hasMore on a short
 * page.
 */
package com.quarivio.client.shaishufang.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.ScanBookAndStudyActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchAllBookResult;
import com.quarivio.client.shaishufang.corebusiness.entity.SearchStudyBookResult;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiClient;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentGridLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索页面
 */
public class MainSearchActivity extends BaseActivity {
    @BindView(R.id.customerSearchTitle)
    CustomerSearchTitle customerSearchTitle;
    @BindView(R.id.studyBookTextView)
    TextView studyBookTextView;
    @BindView(R.id.allBookTextView)
    TextView allBookTextView;
    @BindView(R.id.scanLayout)
    LinearLayout scanLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;

    /**
     * The same instance is given to the adapter, so it must be mutated in place, with clear and
     * addAll, and followed by notifyDataSetChanged, never reassigned.
     */
    private ArrayList<BookModel> books = new ArrayList<>();
    private MainSearchAdapter adapter;
    private int page = 1;
    /**
     * Used both as the request size and as the end-of-data test: a page with fewer than 15 books
     * means there are no more.
     */
    private final int pageSize = 15;
    private boolean hasMore = true;
    /**
     * Set while a next-page request from the scroll listener is in flight.
     */
    private boolean loadingMore = false;
    /**
     * Starts empty; tab switches do not search until a keyword has been entered.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {

        loadingLayout.setEmptyImage(R.mipmap.icon_search_empty);
        loadingLayout.setEmptyText("没有符合条件的搜索结果");
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // On reload the results are cleared and fetched again from the first page.
                page = 1;
                hasMore = true;
                books.clear();
                adapter.notifyDataSetChanged();
                if(studyBookTextView.isSelected()){
                    // The stored keyword is reused, so reload repeats the last search in the
                    // current mode.
                    searchStudyBooks(keyword);
                }else{
                    searchAllBooks(keyword);
                }
            }
        });

        customerSearchTitle.setOnSearchListener(new CustomerSearchTitle.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // Stored in the field because later scroll paging, tab switches and reload read
                // keyword from here, not from the listener argument.
                MainSearchActivity.this.keyword = keyword;

                page = 1;
                hasMore = true;
                books.clear();
                adapter.notifyDataSetChanged();

                if(studyBookTextView.isSelected()){
                    searchStudyBooks(MainSearchActivity.this.keyword);
                }else{
                    searchAllBooks(MainSearchActivity.this.keyword);
                }
            }
        });
        // Study books is the initial mode, matching the check every search path makes.
        studyBookTextView.setSelected(true);
        allBookTextView.setSelected(false);

        adapter = new MainSearchAdapter(mContext, books);
        adapter.setListener(new MainSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Guards against -1, which getAdapterPosition returns when the item is no longer
                // in the adapter, and against stale positions after the list was cleared.
                if (pos > -1 && pos < books.size()) {
                    Intent intent = new Intent(mContext, BookDetailActivity.class);
                    intent.putExtra("bid", books.get(pos).getBid());
                    startActivity(intent);
                }
            }
        });

        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page shortly before the end of the list is reached
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == books.size() - 4) {
                    if (hasMore && !loadingMore) {
                        // loadingMore blocks repeat triggers while this page is in flight;
                        // onCompleted and onError reset it.
                        loadingMore = true;
                        page++;
                        if(studyBookTextView.isSelected()){
                            searchStudyBooks(keyword);
                        }else{
                            searchAllBooks(keyword);
                        }
                    }
                }
            }
        });
    }

    @OnClick({R.id.studyBookTextView, R.id.allBookTextView, R.id.scanLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.studyBookTextView:
                // A tap on the already selected tab does nothing, so the current results are not
                // refetched.
                if(!studyBookTextView.isSelected()){
                    customerSearchTitle.setSearchHint("输入书名、作者、ISBN");
                    studyBookTextView.setSelected(true);
                    allBookTextView.setSelected(false);

                    // Without a keyword only the mode and hint change; the next search from the
                    // title bar uses the new mode.
                    if (!TextUtils.isEmpty(keyword)) {
                        page = 1;
                        hasMore = true;
                        books.clear();
                        adapter.notifyDataSetChanged();
                        searchStudyBooks(keyword);
                    }
                }
                break;
            case R.id.allBookTextView:
                if(!allBookTextView.isSelected()){
                    customerSearchTitle.setSearchHint("输入书名、ISBN");
                    allBookTextView.setSelected(true);
                    studyBookTextView.setSelected(false);

                    if (!TextUtils.isEmpty(keyword)) {
                        page = 1;
                        hasMore = true;
                        books.clear();
                        adapter.notifyDataSetChanged();
                        searchAllBooks(keyword);
                    }
                }
                break;
            case R.id.scanLayout:
                Intent intent = new Intent(mContext, ScanBookAndStudyActivity.class);
                // Opens the scan screen with this PageType value; its meaning is defined by that
                // activity.
                intent.putExtra("PageType", 2);
                startActivity(intent);
                break;
        }
    }

    public void searchAllBooks(String keyword) {
        // page and pageSize are sent as strings; page is the current field value, already
        // incremented by the scroll listener for next-page loads.
        ApiClient.getInstance().searchAllBooks(keyword, page + "", "" + pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SearchAllBookResult>>() {
                    @Override
                    public void onNext(HttpResult<SearchAllBookResult> res) {
                        onResult(res);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only a first-page load shows the full loading state; next-page loads
                        // keep the current grid visible.
                        if (page == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        loadingMore = false;
                        // Status is chosen from the accumulated list, so a short later page still
                        // shows Success while earlier results remain.
                        if (books.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingMore = false;
                        // Priority: no network, then ApiException as Error, then other failures.
                        // An error whose message contains the app host leaves the status
                        // unchanged; any other message is shown in a popup over an emptied or
                        // current grid.
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else {
                            if (e instanceof ApiException) {
                                loadingLayout.setStatus(LoadingLayout.Error);
                            } else {
                                if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("app-host.example")) {
                                    loadingLayout.setStatus(LoadingLayout.Success);
                                    mUpdatePopupWindow.showMessage(customerSearchTitle, e.getMessage());
                                }
                            }
                        }
                    }

                    public void onResult(HttpResult<SearchAllBookResult> result) {
                        SearchAllBookResult model = result.getResult();
                        books.addAll(model.getBooks());
                        adapter.notifyDataSetChanged();
                        // Example: a full page of 15 keeps paging on; 9 books sets hasMore false
                        // so the scroll listener stops requesting.
                        if (model.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }

    public void searchStudyBooks(String keyword) {
        // Uses the saved user id, or an empty string if none is stored, as the first request
        // argument; otherwise this follows the same flow as searchAllBooks.
        String uid = PreferenceUtils.getString(PreferenceKey.UID, "");
        ApiClient.getInstance().searchStudyBooks(uid, keyword, page + "", "" + pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SearchStudyBookResult>>() {
                    @Override
                    public void onNext(HttpResult<SearchStudyBookResult> res) {
                        onResult(res);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Same first-page rule as the all-books search.
                        if (page == 1) {
                            loadingLayout.setStatus(LoadingLayout.Loading);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        loadingMore = false;
                        if (books.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error handling is identical to searchAllBooks, including leaving the
                        // status unchanged for messages that contain the app host.
                        loadingMore = false;
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else {
                            if (e instanceof ApiException) {
                                loadingLayout.setStatus(LoadingLayout.Error);
                            } else {
                                if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("app-host.example")) {
                                    loadingLayout.setStatus(LoadingLayout.Success);
                                    mUpdatePopupWindow.showMessage(customerSearchTitle, e.getMessage());
                                }
                            }
                        }
                    }

                    public void onResult(HttpResult<SearchStudyBookResult> result) {
                        SearchStudyBookResult model = result.getResult();
                        books.addAll(model.getBooks());
                        adapter.notifyDataSetChanged();
                        // Same end-of-data rule: fewer than 15 results stops further paging.
                        if (model.getBooks().size() < pageSize) {
                            hasMore = false;
                        }
                    }
                });
    }
}
