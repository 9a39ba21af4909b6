/*
 * Shows a paged list of friends' trends loaded from the "/api2/trend/list" endpoint, with
 * pull-to-refresh, scroll-triggered paging and in-place updates when another screen returns a
 * result. loadTrends issues each request, and its callback either replaces the adapter data
 * (refresh) or appends to it, updating the footer, the empty view and the paging state. The fields
 * pageIndex, noMoreData and loadingMore decide whether an idle scroll starts the next page.
 * Results from detail screens arrive either through the host SSFMainActivity's result intent, read
 * in onResume, or through onActivityResult, and both patch single adapter rows by position.
 */
package com.quarivio.client.shaishufang.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.BookReviewDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.SharingActivity;
import com.quarivio.client.shaishufang.adapter.TrendsAdapter3;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.ssfocr.OcrActivity;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.http.Header;

public class FriendsTrendsFragment3 extends BaseFragment {
    /**
     * Holds only the most recent page from the server and is replaced by each successful response;
     * the adapter keeps the accumulated rows.
     */
    private List<FriendsTrendModel> trends;
    public static int instanceCount = 0;
    ImageLoader imageLoader4 = ImageLoader.getInstance();
    private TrendsAdapter3 trendsAdapter;
    /**
     * Next page for a scroll-triggered load: set to 2 after every successful refresh and
     * incremented after every appended page.
     */
    private int pageIndex = 1;// 页索引
    private int pageSize = 20;// 数据个数
    private View rootView;
    private TextView footerText;
    private View footerProgress;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private View progressView;
    /**
     * Set when a page comes back shorter than pageSize or empty; while true, scrolling to the
     * bottom starts no further request.
     */
    private boolean noMoreData = false;
    private ListView listView;
    /**
     * Also set by pull-to-refresh, so that a scroll cannot start a load-more while the refresh is
     * in flight; both response callbacks clear it.
     */
    boolean loadingMore = false;// 标记是否正在加载数据
    private View footerView;
    /**
     * Running total of rows received: reset to the page size on refresh and increased by each
     * appended page.
     */
    private int loadedCount = 1;
    private boolean dataRequested = false;

    public FriendsTrendsFragment3() {
        super();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstance) {
        super.onViewCreated(view, saveInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_trends3, container, false);
        // initViews must run first, because loadTrends immediately calls
        // refreshLayout.setRefreshing and the callbacks use the footer and empty views.
        initViews(inflater);
        // The first view requests the first page; a rebuilt view (the field survives while the
        // fragment instance is kept) refreshes page 1 into its new adapter.
        if (!dataRequested) {
            dataRequested = true;
            loadTrends(pageIndex, pageSize, true);
        } else {
            loadTrends(1, pageSize, true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // 获取刷新返回数据
        TCAgent.onPageStart(getActivity(), TalkingDataConstants.FriendStatusActivity);
        // Results from screens opened by this list are left on the host activity as an intent
        // carrying "resultCode", "position" and "trends_model", and they are applied here when the
        // fragment comes back.
        if (getActivity() instanceof SSFMainActivity) {
            SSFMainActivity activity = (SSFMainActivity) getActivity();
            Intent data = activity.getResultIntent();
            if (data != null) {
                int resultCode = data.getIntExtra("resultCode", -1);
                int position = data.getIntExtra("position", -1);
                FriendsTrendModel model = (FriendsTrendModel) data.getSerializableExtra("trends_model");
                // A negative position, including the -1 default when the extra is absent, applies
                // no change.
                if (position < 0) {
                    super.onResume();
                    return;
                }
                if (model == null) {// 可能是删除某一条信息
                    super.onResume();
                    String fromClass = data.getStringExtra("from");
                    // With no model, a row is removed only when the result came from
                    // BookReviewDetailActivity; any other source just clears the intent.
                    if (BookReviewDetailActivity.class.getSimpleName().equals(fromClass)) {// 删除操作
                        SSFLog.i("FriendsTrendsFragment2", "删除操作");
                        // 更新列表
                        trendsAdapter.removeItem(position);
                    }
                    activity.setResultIntent(null);
                    return;
                }
                // Result code 100 replaces the row at position with the returned model, 111
                // removes it, and any other code leaves the list as it is.
                switch (resultCode) {
                    case 100:
                        SSFLog.i("FriendsTrendsFragment2", "刷新操作");
                        // 更新列表
                        trendsAdapter.updateItem(position, model);
                        break;
                    case 111:
                        SSFLog.i("FriendsTrendsFragment2", "删除操作");
                        // 更新列表
                        trendsAdapter.removeItem(position);
                        break;
                    default:
                        break;
                }
                if (data != null) {
                    // The result intent is cleared so that a later resume does not apply the same
                    // update twice. The early return for a negative position leaves it set.
                    activity.setResultIntent(null);
                }
            }

        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        TCAgent.onPageEnd(getActivity(), TalkingDataConstants.FriendStatusActivity);
        super.onDestroyView();
    }

    /**
     * Requests one page as JSON. When refresh is true, the page replaces the adapter contents and
     * resets paging; otherwise it is appended. The parameter names shadow the fields, so the
     * fields are reached through FriendsTrendsFragment3.this.
     */
    private void loadTrends(final int pageIndex, final int pageSize, final boolean refresh) {
        // The refresh spinner is shown for every request, including load-more, and both callbacks
        // turn it off.
        refreshLayout.setRefreshing(true);
        RequestParams params = new RequestParams();
        params.add("fmt", "json");
        params.add("page_size", String.valueOf(pageSize));
        params.add("page_index", String.valueOf(pageIndex));
        HttpUtils.get(getActivity(), "/api2/trend/list", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseBody) {
                // Responses that arrive after the fragment has left its activity are dropped
                // without touching any view.
                if (FriendsTrendsFragment3.this.getActivity() != null) {
                    if (dataRequested == true) {
                        progressView.setVisibility(View.GONE);
                    }
                    loadingMore = false;
                    refreshLayout.setRefreshing(false);
                    BaseModel<TimeLineModel> baseModel = JsonUtils.fromJson(responseBody,
                            new TypeToken<BaseModel<TimeLineModel>>() {
                            });
                    // Only the response code "10000" updates the list; any other code, or an
                    // unparsable body, leaves the rows unchanged with only the loading indicators
                    // reset.
                    if (baseModel != null && "10000".equals(baseModel.getCode())) {
                        trends = baseModel.getResult().getTimeline();
                        if (trends != null && trends.size() > 0) {
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                            // Example with pageSize 20: a refresh returning 20 rows keeps the
                            // footer showing "加载更多" with noMoreData false; one returning 12 rows
                            // shows "没有更多动态了" and sets noMoreData.
                            if (refresh) {
                                if (emptyView.getVisibility() != View.GONE) {
                                    emptyView.setVisibility(View.GONE);
                                }
                                footerView.setVisibility(View.VISIBLE);
                                noMoreData = false;

                                loadedCount = trends.size();
                                // With only 1 or 2 rows the footer is hidden entirely, whatever
                                // text is set below.
                                if (trends.size() < 3 && trends.size() > 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                                if (trends.size() < FriendsTrendsFragment3.this.pageSize) {
                                    footerText.setText("没有更多动态了");

                                    footerProgress.setVisibility(View.GONE);
                                    noMoreData = true;
                                } else {
                                    footerText.setText("加载更多");
                                    footerProgress.setVisibility(View.VISIBLE);
                                }
                                trendsAdapter.setData(trends);
                                // Whatever page was requested, the next scroll load fetches page
                                // 2, since a refresh always puts the first page in the adapter.
                                FriendsTrendsFragment3.this.pageIndex = 2;
                                trendsAdapter.notifyDataSetChanged();
                            } else {
                                // Appending never compares the page size against pageSize, so
                                // paging ends only when a later page comes back empty.
                                loadedCount = loadedCount + trends.size();
                                FriendsTrendsFragment3.this.pageIndex++;
                                trendsAdapter.addData(trends);
                                trendsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page stops paging. On refresh the empty view is shown; on
                            // load-more only the footer text changes.
                            noMoreData = true;
                            footerProgress.setVisibility(View.GONE);
                            if (refresh) {
                                emptyView.setVisibility(View.VISIBLE);
                                footerText.setText("您关注的书房动态将在此显示");
                            } else {
                                footerText.setText("没有更多动态了");
                            }
                        }
                    }
                    // When hosted by SharingActivity, that activity's own refresh indicator is
                    // also turned off.
                    if (getActivity() instanceof SharingActivity) {
                        ((SharingActivity) getActivity()).setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (FriendsTrendsFragment3.this.getActivity() == null) {
                    return;
                }
                // On failure the list is kept and the footer shows the failure text. noMoreData is
                // not changed, so paging may resume later.
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // Clearing the flag lets the next idle scroll at the bottom retry the same
                // pageIndex, which only advances on success.
                loadingMore = false;
                footerText.setText("网络链接失败");
                footerProgress.setVisibility(View.INVISIBLE);
                SSFLog.e("FriendsTrendsFragment2", "code:" + statusCode);
                Toast.makeText(getActivity(), "code:" + statusCode, Toast.LENGTH_SHORT).show();
                if (getActivity() instanceof SharingActivity) {
                    ((SharingActivity) getActivity()).setRefreshing(false);
                    SSFToast.showToast(getActivity(), "" + statusCode);
                }
            }
        });
    }

    @TargetApi(14)
    private void initViews(LayoutInflater inflater) {
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        TextView EmptyText = (TextView) emptyView.findViewById(R.id.tvEmpty);
        ImageView EmptyImage = (ImageView) emptyView.findViewById(R.id.ivEmpty);
        EmptyImage.setImageResource(R.mipmap.timeline_empty);
        EmptyText.setText(getString(R.string.friend_timeline_enpty));

        progressView = rootView.findViewById(R.id.progress);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The colour scheme is applied only above API level 14.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blocks scroll-triggered loading until the refresh response clears the flag.
                loadingMore = true;// 正在刷新，停止加载
                loadTrends(1, pageSize, true);// 刷新最新的一页为20条数据
            }
        });
        View header = inflater.inflate(R.layout.timeline_head, listView, false);
        // Tapping the list header starts the camera permission check and, once the permission is
        // granted, the OCR screen.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(getActivity(), "A06010000");
                onUserVisible();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.lv_pull_to_Refresh);
        listView.addHeaderView(header);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //当前页面最后一个Item的位置
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到最底部且还有更多数据时，加载下一页
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        imageLoader4.resume();
                        // Example with 20 rows: the header is position 0, the rows are 1–20 and
                        // the footer is 21, so the check passes once position 19 is the last
                        // visible row, and the next page is requested.
                        if (firstVisibleItem >= trendsAdapter.getCount() && !noMoreData && !loadingMore) {
                            loadingMore = true;
                            footerText.setText("加载更多");
                            footerProgress.setVisibility(View.VISIBLE);
                            loadTrends(pageIndex, pageSize, false);
                            SSFLog.i("FriendsTrendsFragment2", "加载更多");
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        imageLoader4.resume();
                        break;
                    // Image loading pauses during a fling and resumes on touch scroll or idle, so
                    // thumbnails are not decoded for rows that scroll past.
                    case SCROLL_STATE_FLING:
                        imageLoader4.pause();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // onScroll fires continuously, so this value is current whenever the scroll state
                // becomes idle.
                this.firstVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });
        footerView = inflater.inflate(R.layout.listview_foot, listView, false);
        footerView.setVisibility(View.INVISIBLE);
        footerText = (TextView) footerView.findViewById(R.id.tvLoad);
        footerProgress = footerView.findViewById(R.id.pbLoad);
        listView.addFooterView(footerView);
        trendsAdapter = new TrendsAdapter3(inflater, getActivity(), trends);
        // While a finger moves over an item, pull-to-refresh is disabled so that horizontal or
        // inner drags do not start a refresh; it is re-enabled on up or cancel.
        trendsAdapter.setOnItemTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        refreshLayout.setEnabled(false);
                        break;
                }
                // Returning false leaves the event unconsumed, so the item still handles its own
                // clicks and scrolling.
                return false;
            }
        });
        listView.setAdapter(trendsAdapter);
    }

    /**
     * Opens OCR directly if camera permission is held; otherwise it requests the permission with
     * request code 1020 and shows an explanatory dialog first only when
     * shouldShowRequestPermissionRationale returns false.
     */
    private void onUserVisible() {
        // 首先判断OCR权限
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                // 没有权限
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.permisson_camera_notice));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA}, 1020);
                    }

                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, 1020);
                SSFLog.i("FriendsTrendsFragment2", "location is deny");
            }
        } else {
            openOcr();
        }
    }

    /**
     * The "from" extra tells OcrActivity that it was launched from this timeline.
     */
    private void openOcr() {
        Intent intent = new Intent(getActivity(), OcrActivity.class);
        intent.putExtra("from", "ocr_create_from_timeline");
        startActivity(intent);
    }

    /**
     * Scrolls the list back to the top and, after 300 ms so the smooth scroll can progress,
     * refreshes with page index 0; does nothing before the list view exists.
     */
    public void onUserInvisible() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Because refresh is true, the success path still resets pageIndex to 2 and
                    // replaces the adapter contents.
                    loadTrends(0, pageSize, true);
                }
            }, 300L);
        }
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
        switch (resultCode) {
            case 100:// 刷新
                // The intent and its model are used without a null check in both handled cases.
                FriendsTrendModel model1 = (FriendsTrendModel) data.getSerializableExtra("trends_model");
                int position = data.getIntExtra("position", -1);
                // This writes through the adapter, which holds every row it shows.
                if (position != -1) {
                    trendsAdapter.updateItem(position, model1);
                    trendsAdapter.notifyDataSetChanged();
                }

                break;
            // No row is removed here; the list changes only through onResume or a later refresh.
            case 1:// 删除
                FriendsTrendModel model2 = (FriendsTrendModel) data.getSerializableExtra("trends_model");
                SSFToast.showToast(getActivity(), "删除:" + model2.getId());
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
