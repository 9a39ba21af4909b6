/*
 * Paged list of new responses, shown in a RecyclerView inside a SwipeRefreshLayout. initViews
 * wires pull-to-refresh to reload page 1 and a scroll listener to request the next page. loadData
 * fetches page and pageSize through the API service on an IO thread and delivers to the main
 * thread. Results go into items, which the adapter was built with. page, hasMore and isLoading are
 * the shared state the scroll listener checks before asking for more.
 */
package com.quarivio.client.shaishufang.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.adapter.InteractionAdapter;
import com.quarivio.client.shaishufang.personal.entity.InteractionItem;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 新回应
 */
public class InteractionActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the loaded items across pages; a page-1 result replaces the contents and later pages
     * are appended.
     */
    private ArrayList<InteractionItem> items = new ArrayList<>();
    private int page = 1;
    private final int pageSize = 10;
    private boolean hasMore = true;
    private boolean isLoading = false;

    public InteractionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);
        ButterKnife.bind(this);

        initViews();
        loadData();
    }

    private void initViews() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging, so the next result clears the list before adding page 1
                // again.
                page = 1;
                hasMore = true;
                loadData();
            }
        });
        customerToolBar.setTitleText("新回应");
        InteractionAdapter adapter = new InteractionAdapter(mContext, items);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
                // The next page is requested only when the last row is visible, more data is
                // expected and no request is running. With 10 items loaded, seeing position 9
                // moves page from 1 to 2.
                if (!items.isEmpty() && lastVisibleItem == items.size() - 1 && hasMore && !isLoading) {
                    page++;
                    loadData();
                }
            }
        });
    }

    private void loadData() {
        isLoading = true;
        // bindToLifecycle ties the subscription to the activity's lifecycle, so results stop
        // arriving once it ends.
        ApiServiceHolder.getService().getInteractionList(page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<ArrayList<InteractionItem>>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ArrayList<InteractionItem>>>() {
                    @Override
                    public void onCompleted() {
                        // Loading ends here; the placeholder shows Empty when no items have been
                        // collected, else Success.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (items.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading flag and spinner are cleared and the error text
                        // is shown in a popup anchored to the toolbar.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        mUpdatePopupWindow.showFailure(customerToolBar, "" + e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<ArrayList<InteractionItem>> interactionItemHttpResult) {
                        handleResult(interactionItemHttpResult);
                    }

                    private void handleResult(HttpResult<ArrayList<InteractionItem>> interactionItemHttpResult) {
                        ArrayList<InteractionItem> result = interactionItemHttpResult.getResult();
                        // A short or missing page marks the end: 7 results against a page size of
                        // 10 set hasMore to false, which stops scroll loads until a refresh.
                        if (result == null || result.size() < pageSize) {
                            hasMore = false;
                        }
                        if (page == 1) {
                            items.clear();
                        }
                        if (result != null) {
                            items.addAll(result);
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }
}
