/*
 * Shows a paged list of notifications. It loads page 1 on creation, restarts from page 1 on
 * pull-to-refresh and asks for the next page when the last row becomes visible. loadItems turns
 * the refresh indicator on; onCompleted or onError turns it off. page and hasMore are shared
 * between the listeners and the response handler, which fills the items list held by the adapter.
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
import com.quarivio.client.shaishufang.personal.adapter.NotifyAdapter;
import com.quarivio.client.shaishufang.personal.entity.NotifyItem;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

public class NotifyListActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance NotifyAdapter holds; it is cleared and appended in place.
     */
    private ArrayList<NotifyItem> items = new ArrayList<>();
    private int page = 1;
    /**
     * Also the threshold for hasMore: a page with fewer than 10 items means no further page is
     * requested.
     */
    private final int pageSize = 10;
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_list);

        ButterKnife.bind(this);

        initViews();
        loadItems();
    }

    private void initViews() {
        customerToolBar.setTitleText("新通知");
        NotifyAdapter adapter = new NotifyAdapter(mContext, items);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 1 before loading makes handleResult replace the old items
                // instead of appending to them.
                page = 1;
                hasMore = true;
                loadItems();
            }
        });
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires for every scroll step, so the refreshing indicator serves as the
                // in-flight flag: no further page is requested until the current request returns.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == (items.size() - 1)
                        && hasMore && !swipeRefreshLayout.isRefreshing()) {
                    // Example: with 20 items loaded, page is 2; reaching position 19 while hasMore
                    // is true and nothing is loading moves page to 3.
                    page += 1;
                    loadItems();
                }
            }
        });
    }

    private void loadItems() {
        // Turning the indicator on before the request starts is what holds back the scroll
        // listener.
        swipeRefreshLayout.setRefreshing(true);
        ApiServiceHolder.getService().getNotifyList(page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<ArrayList<NotifyItem>>>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted follows onNext, so the status reflects the merged list; an
                        // empty items list shows Empty.
                        swipeRefreshLayout.setRefreshing(false);
                        if (items.size() > 0)
                            loadingLayout.setStatus(LoadingLayout.Success);
                        else
                            loadingLayout.setStatus(LoadingLayout.Empty);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Under the RxJava contract onCompleted is not called after onError, so
                        // the indicator must also be cleared here.
                        mUpdatePopupWindow.showError(customerToolBar, e.getMessage());
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(HttpResult<ArrayList<NotifyItem>> value) {
                        handleResult(value);
                    }

                    public void handleResult(HttpResult<ArrayList<NotifyItem>> result) {
                        ArrayList<NotifyItem> msgs = result.getResult();
                        // Example: 7 items returned with pageSize 10 clear hasMore, while exactly
                        // 10 keep it true.
                        if (msgs.size() < pageSize) hasMore = false;
                        // page is 1 only for the first load and after a refresh, so only those
                        // replace the list.
                        if (page == 1) items.clear();
                        items.addAll(msgs);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }
}
