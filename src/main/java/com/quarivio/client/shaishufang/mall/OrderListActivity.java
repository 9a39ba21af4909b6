/*
 * Lists the user's orders from a single unpaged request and opens an order's detail screen on tap.
 * loadOrders is the only path to the server, and it runs on create, on pull-to-refresh and
 * whenever an OrderCancelEvent arrives through EventBus. Each reply's order list is handed to the
 * adapter as a whole. When there are no orders, the empty state offers a button that opens the
 * cart screen and closes this one. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.OrderCancelEvent;
import com.quarivio.client.shaishufang.mall.adapter.OrderListAdapter;
import com.quarivio.client.shaishufang.mall.entity.OrderBean;
import com.quarivio.client.shaishufang.mall.entity.OrderListResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderListActivity extends BaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private OrderListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);

        initViews();

        loadOrders();
    }

    // EventBus 事件监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderListChange(OrderCancelEvent event) {
        needRefresh = true;
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it the bus would keep a reference to
        // this destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Shows the spinner explicitly; onCompleted or onError hides it again.
                swipeRefreshLayout.setRefreshing(true);

                loadOrders();
            }
        });

        layoutManager = new WrapContentLinearLayoutManager(mContext);
        adapter = new OrderListAdapter(mContext);
        adapter.setOrderClickListener(new OrderListAdapter.OrderClickListener() {
            @Override
            public void onOrderClick(int position, OrderBean orderBean) {
                SSFLog.e("" + orderBean.getOrders().size());
                // The detail screen receives the first sub-order's number and the order's status.
                // getOrders() must hold at least one entry, or get(0) throws.
                if (orderBean.getStatus() == 7) {
                    Intent intent = new Intent(mContext, PaidOrderDetailActivity.class);
                    intent.putExtra("OrderNumber", orderBean.getOrders().get(0).getOrderNumber());
                    intent.putExtra("status", orderBean.getStatus());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, PaidOrderDetailActivity.class);
                    intent.putExtra("OrderNumber", orderBean.getOrders().get(0).getOrderNumber());
                    intent.putExtra("status", orderBean.getStatus());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadingLayout.setOnEmptyClickListener(new LoadingLayout.OnEmptyClickListener() {
            @Override
            public void onEmptyClick(View view) {
                // The empty-state button leads to the cart screen, and finish() removes this list
                // from the back stack.
                Intent intent = new Intent(OrderListActivity.this, CartActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Takes no paging or parameters, so every call fetches the full list.
     */
    public void loadOrders() {
        ApiServiceHolder.getService()
                .getOrderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//在主线程处理结果
                .compose(bindToLifecycle())//绑定生命周期
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        handleResult((HttpResult<OrderListResult>) result);
                    }

                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                        // The state is read from the adapter after handleResult has run, so an
                        // empty reply shows the empty view with its button label.
                        if (adapter.getItemCount() <= 0) {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                            loadingLayout.setEmptyButtonText("\u53bb\u8d2d\u4e66");
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Success);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error view shows the exception message, which also
                        // appears as a toast. The adapter keeps the orders it already had.
                        loadingLayout.setStatus(LoadingLayout.Error);
                        loadingLayout.setErrorText(e.getMessage());

                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void handleResult(HttpResult<OrderListResult> result) {
                        OrderListResult orderList = result.getResult();

                        // Each load hands the reply's whole order list to the adapter and redraws
                        // every row.
                        adapter.setOrders(orderList.getOrderList());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

}
