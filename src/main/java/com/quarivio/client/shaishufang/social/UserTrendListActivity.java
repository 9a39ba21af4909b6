/*
 * Shows one user's list of trends, fetched page by page from the API service and filtered by a
 * type chosen in a drop-down panel under the toolbar title. onCreate reads the user id and
 * relation flag from the intent, wires the views in setupViews and starts the first loadTrends
 * call. Scrolling to the last trend requests the next page, and closing the filter panel with a
 * different type clears the list and reloads from page 1. The fields page, filterType, hasMore and
 * loading are shared by the scroll listener, the request callbacks and the filter handlers, all on
 * the main thread. Returning from a trend's detail page removes or replaces that trend in place.
 */
package com.quarivio.client.shaishufang.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.NetworkReceiver;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiException;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.adapter.UserTrendListAdapter;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.social.entity.UserTrendListResult;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 个人所有动态列表
 */

public class UserTrendListActivity extends BaseActivity {

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @BindView(R.id.arrowImageView)
    ImageView arrowImageView;

    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;

    @BindView(R.id.toolbarLayout)
    RelativeLayout toolbarLayout;

    @BindView(R.id.allTrendTextView)
    TextView allTrendTextView;

    @BindView(R.id.myTrendTextView)
    TextView myTrendTextView;

    @BindView(R.id.likeCommendTextView)
    TextView likeCommendTextView;

    @BindView(R.id.filterLayout)
    LinearLayout filterLayout;

    @BindView(R.id.filterCoverLayout)
    LinearLayout filterCoverLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;

    /**
     * These three strings are sent as the filter argument of getUserTrends and are also the case
     * labels of the switch in toggleFilter, which needs them to stay compile-time constants.
     */
    private final String filterBoth = "both";   // 全部动态
    private final String filterSelf = "self";   // 原创动态
    private final String filterLikeComment = "cl";//点赞评论动态
    /**
     * Matched in onActivityResult so that only results from TrendDetailActivity touch the list.
     */
    private final int detailRequestCode = 2;    // 详情页返回请求码

    private String userId;
    private boolean hasRelation = false;//两个人有朋友关系

    private UserTrendListAdapter adapter;

    /**
     * Snapshot of filterType taken when the panel opens; closing the panel compares against it to
     * decide whether a reload is needed.
     */
    private String lastFilter = filterBoth;  // 上一个过滤器类型
    private String filterType = filterBoth;  // 过滤器类型
    /**
     * One-based; reset to 1 on a filter change and incremented by the scroll listener before each
     * further request.
     */
    private int page = 1;                    // 页码
    private final int pageSize = 10;         // 每页条数
    /**
     * Set in onNext: a full page of 10 keeps it true, while a page of 7 sets it false and stops
     * further scroll-triggered loads.
     */
    private boolean hasMore = true;          // 是否还有更多
    /**
     * Keeps the scroll listener from starting a second request while one is in flight; both
     * onCompleted and onError clear it.
     */
    private boolean loading = false;         // 是否正在加载


    private ArrayList<TrendItem> trends=new ArrayList<>();
    /**
     * Adapter position of the last tapped item, -1 until a tap; onActivityResult maps it back to
     * an index in trends.
     */
    private int clickedPosition = -1;//点击的条目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageCode("P210101");
        setContentView(R.layout.activity_new_user_trend);
        ButterKnife.bind(this);
        userId = getIntent().getStringExtra("UserId");
        // Defaults to true, so a caller that omits the extra gets the filter drop-down.
        hasRelation = getIntent().getBooleanExtra("HasRelation", true);
        setupViews();
        // The first request starts with the loading state shown; the reload listener set up below
        // does the same before retrying.
        loadingLayout.setStatus(LoadingLayout.Loading);
        loadTrends();
    }


    private void setupViews() {

        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadingLayout.setStatus(LoadingLayout.Loading);
                loadTrends();
            }
        });
        // Without a relation the title layout is hidden, so the panel cannot be opened and the
        // list stays on the self filter for the whole session.
        if (!hasRelation) {//没有关系，隐藏下拉按钮
            titleLayout.setVisibility(View.GONE);
            customerToolBar.setTitleText(getIntent().getStringExtra("UserName"));
            filterType = filterSelf;
        }
        allTrendTextView.setSelected(true);

        loadingLayout.setEmptyText("还没有动态");

        // RecyclerView 列表
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The adapter is given the same list object, so every change to trends below must be
        // followed by a notify call.
        adapter = new UserTrendListAdapter(mContext, trends);
        // 点击条目
        adapter.setListener(new UserTrendListAdapter.OnTrendItemClickListener() {
            @Override
            public void onItemClick(int position, TrendItem trend) {
                // The detail page reports back through onActivityResult, which needs this position
                // to find the item.
                clickedPosition = position;
                Intent intent = new Intent(mContext, TrendDetailActivity.class);
                intent.putExtra("TrendId", "" + trend.getTid());
                startActivityForResult(intent, detailRequestCode);
            }
        });
        recyclerView.setAdapter(adapter);

        // 列表滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 底部加载更多逻辑
            int totalDy = 0;// 滑过的距离

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 最后显示条目的位置
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Fires when the last trend is on screen, e.g. with 10 trends once position 9 is
                // visible, and only if the last page was full and no request is running.
                if (lastVisibleItemPosition == trends.size() - 1 && hasMore && !loading) {
                    page++;
                    loadTrends();
                }
                // The accumulated scroll distance is converted to dp by dividing by the screen
                // density and is only logged.
                totalDy += dy;
                SSFLog.e("==onScrolled", "" + totalDy / DisplayUtil.getDensity(mContext));
                int tt = (int) (totalDy / DisplayUtil.getDensity(mContext));

                SSFLog.e("==alpha", tt + "===alpha" + tt / 120.0F);
            }
        });
    }


    /**
     * 加载动态列表
     */
    private void loadTrends() {
        // Set before subscribing so the scroll listener sees the request as running at once.
        loading = true;
        // The request runs on the io scheduler with results delivered on the main thread, and
        // bindToLifecycle ends the subscription with the activity so callbacks do not reach
        // destroyed views.
        ApiServiceHolder.getService()
                .getUserTrends(userId, filterType, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<UserTrendListResult>>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                        // Decided from the whole accumulated list, so a later page that adds
                        // nothing still shows Success when earlier pages filled the list.
                        if (trends.size() > 0) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemInserted(0);
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The order of checks matters. Lost connectivity is reported first, then
                        // server-side API errors. Other failures show their message only when it
                        // does not mention the service host; failures that do mention it show the
                        // error state with its retry.
                        loading = false;
                        if (!NetworkReceiver.isConnected()) {
                            loadingLayout.setStatus(LoadingLayout.No_Network);
                        } else if (e instanceof ApiException) {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        } else if (e.getMessage() == null || !e.getMessage().contains("shaishufang.com")) {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            mUpdatePopupWindow.showMessage(recyclerView, e.getMessage());
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Error);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<UserTrendListResult> bookIndexResult) {
                        // User books are replaced only on the first page of each filter, not on
                        // every appended page.
                        if (page == 1) {
                            adapter.setUserBooks(bookIndexResult.getResult().getUserDynamicBooks());
                        }
                        UserTrendListResult userListResult = bookIndexResult.getResult();
                        trends.addAll(userListResult.getDynamics());
                        // Uses >= so a page of exactly pageSize items assumes there may be more;
                        // the next request then returns fewer and ends paging.
                        hasMore = userListResult.getDynamics().size() >= pageSize;
                    }
                });
    }


    /**
     * Receives clicks from the five views wired by the generated binding class.
     */
    @OnClick({R.id.titleLayout, R.id.filterCoverLayout, R.id.allTrendTextView, R.id.myTrendTextView, R.id.likeCommendTextView})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.titleLayout:
                // The cover layout's visibility is the record of whether the panel is open.
                if (filterCoverLayout.getVisibility() == View.VISIBLE) {
                    toggleFilter(false);
                } else {
                    toggleFilter(true);
                }
                break;
            case R.id.filterCoverLayout:
                toggleFilter(false);
                break;
            // Each option only sets filterType and the selected state; the reload, if any, happens
            // when toggleFilter(false) sees the type differ from lastFilter.
            case R.id.allTrendTextView:
                filterType = filterBoth;
                allTrendTextView.setSelected(true);
                myTrendTextView.setSelected(false);
                likeCommendTextView.setSelected(false);
                toggleFilter(false);
                break;
            case R.id.myTrendTextView:
                filterType = filterSelf;
                allTrendTextView.setSelected(false);
                myTrendTextView.setSelected(true);
                likeCommendTextView.setSelected(false);
                toggleFilter(false);
                break;
            case R.id.likeCommendTextView:
                filterType = filterLikeComment;
                allTrendTextView.setSelected(false);
                myTrendTextView.setSelected(false);
                likeCommendTextView.setSelected(true);
                toggleFilter(false);
                break;
        }
    }

    /**
     * 过滤筛选显示/隐藏切换
     */
    private void toggleFilter(boolean show) {
        if (show) {
            // Taken only on opening, so several option taps while open count as one change against
            // the type in force before opening.
            lastFilter = filterType;
            filterCoverLayout.setVisibility(View.VISIBLE);
            arrowImageView.setImageResource(R.mipmap.icon_trend_arrow_up);
            Animation fromTopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_enter_from_top);
            filterLayout.startAnimation(fromTopAnimation);
            Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_up);
            filterCoverLayout.startAnimation(alphaAnimation);
        } else {
            // The title always shows the current type after closing, even when it did not change.
            switch (filterType) {
                case filterBoth:
                    titleTextView.setText("全部动态");
                    break;
                case filterSelf:
                    titleTextView.setText("原创动态");
                    break;
                case filterLikeComment:
                    titleTextView.setText("点赞评论动态");
                    break;
            }
            arrowImageView.setImageResource(R.mipmap.icon_trend_arrow_down);
            Animation fromTopAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_out_from_top);
            filterLayout.startAnimation(fromTopAnimation);

            Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_hide);
            filterCoverLayout.startAnimation(alphaAnimation);
            // The cover is hidden only when the slide-out animation ends, so its fade-out stays
            // visible instead of vanishing at once.
            fromTopAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterCoverLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // 刷新
            if (!lastFilter.equals(filterType)) {
                trends.clear();
                adapter.notifyDataSetChanged();
                page=1;
                loadTrends();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return leaves the list as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case detailRequestCode:
                    // 从详情返回，取得数据
                    boolean isDeleted = data.getBooleanExtra("IsDeleted", false);
                    TrendItem trendItem = (TrendItem) data.getSerializableExtra("TrendItem");
                    // The stored position is an adapter position, behind the book header when one is
                    // shown. The list may have been cleared or reloaded by a filter change while the
                    // detail page was open.
                    int index = clickedPosition - (adapter.getItemCount() - trends.size());
                    if (index >= 0 && index < trends.size()) {
                        // 如果动态已删除
                        if (isDeleted) {
                            trends.remove(index);
                            // The notify calls use the adapter position, not the list index,
                            // because the adapter counts the extra leading item.
                            adapter.notifyItemRemoved(clickedPosition);
                        } else if (trendItem != null) {
                            trends.set(index, trendItem);
                            adapter.notifyItemChanged(clickedPosition);
                        }
                    }
                    break;
            }
        }
    }
}
