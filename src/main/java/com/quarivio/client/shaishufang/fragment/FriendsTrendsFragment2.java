/*
 * Shows a paged, swipe-to-refresh list of trends from "/api2/trend/list". The first load fills the
 * list on view creation, a pull-down reloads page 1, and stopping the scroll at the bottom appends
 * the next page. A single loadTrends method handles both cases: needUpdate true replaces the
 * adapter data, false appends to it. The response callbacks and the scroll listener share
 * pageIndex, noMore and isLoading to decide whether another page may be requested. On resume, a
 * result intent stored on SSFMainActivity is applied to the adapter, either replacing or removing
 * one item, and then cleared.
 */
package com.quarivio.client.shaishufang.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.SharingActivity;
import com.quarivio.client.shaishufang.adapter.TrendsAdapter3;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.http.Header;

public class FriendsTrendsFragment2 extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Paused while the list is flung and resumed on idle or touch scroll.
     */
    ImageLoader imageLoader3 = ImageLoader.getInstance(); // 加载图片使用
    /**
     * The next page to append. A reload with items sets it to 2, and each appended page adds 1.
     */
    private int pageIndex = 1;
    /**
     * A reload that returns fewer items than this marks the end of the list.
     */
    private int pageSize = 20;

    /**
     * When true, the bottom-of-list trigger sends no request. It is set when a reload is short or
     * any page is empty, and cleared by a reload that returns items.
     */
    private boolean noMore = false;


    private TextView footerText;
    private View footerProgress;
    /**
     * Added as the list footer and starts invisible. A reload with items shows it, unless it
     * brought fewer than 3 items.
     */
    private View footerView;


    private SwipeRefreshLayout refreshLayout;
    private TrendsAdapter3 adapter;
    /**
     * Holds only the latest response page, not the whole list. It is passed to the adapter
     * constructor, where it is null until some response has set it.
     */
    private List<FriendsTrendModel> trends;
    private View progressView;
    private View emptyView;

    /**
     * Reset to the size of each reload and increased by the size of each appended page.
     */
    private int loadedCount = 1;
    /**
     * Set by the refresh listener and the bottom trigger, and cleared in both response callbacks.
     * Only the bottom trigger checks it.
     */
    boolean isLoading = false;


    @Override
    public View getView() {
        return super.getView();
    }

    public FriendsTrendsFragment2() {
        // Required empty public constructor
    }

    public static int sharedCounter = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_trends2, container, false);
        // initViews must run before loadTrends, which uses refreshLayout straight away.
        initViews(inflater);
        // The first load happens once per fragment instance. A recreated view reloads the list
        // from page 1.
        if (!initialized) {
            initialized = true;
            loadTrends(pageIndex, pageSize, true);
        } else {
            loadTrends(1, pageSize, true);
        }
        return rootView;
    }

    /**
     * Set before the first request is sent, so it is already true inside every success callback.
     */
    private boolean initialized = false;

    @Override
    public void onResume() {
        // Paired with the onPageEnd call in onDestroyView.
        TCAgent.onPageStart(getActivity(), TalkingDataConstants.FriendStatusActivity);

        if (getActivity() instanceof SSFMainActivity) { // 当前 Fragment 所在的 activity


            SSFMainActivity activity = (SSFMainActivity) getActivity();
            Intent data = activity.getResultIntent();

            if (data == null) { // --> 父类的 onResume()
                super.onResume();
                return;
            }
            // Both values default to -1 when missing. A missing model or a negative position
            // returns before the intent is cleared, so it stays on the activity.
            int resultCode = data.getIntExtra("resultCode", -1);
            int position = data.getIntExtra("position", -1);
            FriendsTrendModel trendModel = (FriendsTrendModel) data.getSerializableExtra("trends_model");

            if (null == trendModel || position < 0) { // --> 父类的 onResume()
                super.onResume();
                return;
            }
            // Code 100 replaces the item at position and 111 removes it. Any other code changes
            // nothing, but the intent is still cleared below.
            switch (resultCode) {
                case 100://完成刷新操作
                    SSFLog.i("FriendsTrendsFragment2", "刷新操作");
                    adapter.updateItem(position, trendModel);
                    break;
                case 111: // 完成删除操作
                    SSFLog.i("FriendsTrendsFragment2", "删除操作");
                    adapter.removeItem(position);
                    break;
            }
            if (data != null) {
                // Cleared so the same result is not applied again on the next resume.
                activity.setResultIntent(null);
            }
        }
        super.onResume(); // --> 父类的 onResume()
    }

    @Override
    public void onDestroyView() {
        TCAgent.onPageEnd(getActivity(), TalkingDataConstants.FriendStatusActivity);
        super.onDestroyView();
    }

    /**
     * 加载数据
     */
    private void loadTrends(int pageIndex, int pageSize, final boolean needUpdate) {
        // The refresh spinner is shown for every load, including appends.
        refreshLayout.setRefreshing(true);


        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("page_size", String.valueOf(pageSize));
        params.add("page_index", String.valueOf(pageIndex));


        HttpUtils.get(getActivity(), "/api2/trend/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Returns before touching any view once the fragment has no activity.
                if (FriendsTrendsFragment2.this.getActivity() == null) {
                    return;
                }
                if (initialized)
                    progressView.setVisibility(View.GONE);

                isLoading = false;
                refreshLayout.setRefreshing(false);

                // 解析json
                BaseModel<TimeLineModel> trendsModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<TimeLineModel>>() {
                });
                // A null parse or a code other than "10000" leaves the list as it was; only the
                // spinners are stopped.
                if (trendsModel != null && "10000".equals(trendsModel.getCode())) {

                    trends = trendsModel.getResult().getTimeline();

                    // --> 刷新 数据源, 更新当前 adapter 所持有的 数据源
                    if (trends != null && trends.size() > 0) {

                        if (emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }

                        // Reload path. For example, 20 items give footer "加载更多", noMore false and
                        // pageIndex 2. 12 items give a visible footer reading "没有更多动态了" and set
                        // noMore. 2 items hide the footer and also set noMore.
                        if (needUpdate) {
                            if (emptyView.getVisibility() != View.GONE)
                                emptyView.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                            noMore = false;
                            loadedCount = trends.size();
                            //表示当前只有部分，不够从而不会下来加载加载更多的时候；
                            if (trends.size() < 3 && trends.size() > 0)
                                footerView.setVisibility(View.GONE);
                            if (trends.size() < FriendsTrendsFragment2.this.pageSize) {
                                footerText.setText("没有更多动态了");
                                footerProgress.setVisibility(View.GONE);
                                noMore = true;

                            } else {
                                footerText.setText("加载更多");
                                footerProgress.setVisibility(View.VISIBLE);

                            }
                            adapter.setData(trends);
                            FriendsTrendsFragment2.this.pageIndex = 2;
                            adapter.notifyDataSetChanged();

                        } else {
                            // Append path. After page 2 arrives, pageIndex becomes 3. A short page
                            // does not set noMore here; only an empty page does.
                            loadedCount += trends.size();
                            FriendsTrendsFragment2.this.pageIndex++;

                            adapter.addData(trends);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reload shows the empty view, while an empty append only changes
                        // the footer text.
                        noMore = true;
                        footerProgress.setVisibility(View.GONE);
                        if (needUpdate) {
                            emptyView.setVisibility(View.VISIBLE);
                            footerText.setText("您关注的书房动态将在此显示");
                        } else {

                            footerText.setText("没有更多动态了");
                        }
                    }
                }
                // A SharingActivity host runs its own refresh indicator, which is stopped here
                // too.
                if (getActivity() instanceof SharingActivity)
                    ((SharingActivity) getActivity()).setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // pageIndex and noMore are left unchanged, so the next idle scroll at the bottom
                // asks for the same page again.
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                isLoading = false;

                footerText.setText("网络链接失败");
                footerProgress.setVisibility(View.INVISIBLE);
                SSFLog.e("FriendsTrendsFragment2", "code:" + statusCode);
                if (getActivity() instanceof SharingActivity) {
                    ((SharingActivity) getActivity()).setRefreshing(false);
                    SSFToast.showToast(getActivity(), statusCode + "");
                }
            }
        });
    }

    /**
     * 初始化所有视图
     *
     * @param inflater
     */
    private void initViews(LayoutInflater inflater) {

        // 初始化 view
        emptyView = rootView.findViewById(R.id.empty_view);
        // Hidden until a reload comes back with no items.
        emptyView.setVisibility(View.GONE);

        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
        ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.ivEmpty);
        ivEmpty.setImageResource(R.mipmap.timeline_empty);
        tvEmpty.setText(getString(R.string.friend_timeline_enpty));

        progressView = rootView.findViewById(R.id.progress);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);


        // Set up the SwipeRefreshLayout.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
        // A pull-down always reloads page 1 in replace mode, even while a page request is still
        // running.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = true;
                loadTrends(1, pageSize, true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lv_pull_to_Refresh);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Stores firstVisibleItem + visibleItemCount from onScroll, the position just past the
            // last visible row.
            int firstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 图片管理，停止或者加载图片
                        imageLoader3.resume();

                        // 判断滚动到底部
                        if (this.firstVisibleItem >= adapter.getCount() && !noMore && !isLoading) {
                            isLoading = true;
                            footerText.setText("加载更多");
                            footerProgress.setVisibility(View.VISIBLE);

                            loadTrends(pageIndex, pageSize, false);
                            SSFLog.i("FriendsTrendsFragment2", "加载更多");
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  //滚动做出了抛的动作
                        imageLoader3.pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //用户在手指触屏上，并且滚动
                        imageLoader3.resume();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });

        // Inflated against the list for its layout params but not attached; addFooterView attaches
        // it.
        footerView = inflater.inflate(R.layout.listview_foot, listView, false);
        footerView.setVisibility(View.INVISIBLE);
        footerText = (TextView) footerView.findViewById(R.id.tvLoad);
        footerProgress = footerView.findViewById(R.id.pbLoad);


        listView.addFooterView(footerView);
        adapter = new TrendsAdapter3(inflater, getActivity(), trends);
        // While a finger moves over an item, swipe-to-refresh is disabled. Up or cancel turns it
        // back on. Returning false lets the item handle the event as usual.
        adapter.setOnItemTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
    }


    @Override
    public void loadData() {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);
        SSFLog.i("FriendsTrendsFragment2", data == null ? "data is null" : data.getDataString());
        // Result code 1 only shows a toast, and 100 replaces the item in the adapter at position. Both
        // read extras from data and expect it to be present.
        switch (resultCode) {
            // Code 1 only shows the deleted item's id; the list is not changed.
            case 1:
                FriendsTrendModel deleteTrendModel = (FriendsTrendModel) data.getSerializableExtra("trends_model");
                SSFToast.showToast(getActivity(), "删除:" + deleteTrendModel.getId());
                break;
            case 100:


                FriendsTrendModel model = (FriendsTrendModel) data.getSerializableExtra("trends_model");
                int position = data.getIntExtra("position", -1);
                // A missing position reads as -1, and the update is then skipped.
                if (position != -1) {
                    adapter.updateItem(position, model);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

        // The base class handles the result after the adapter has been updated.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
