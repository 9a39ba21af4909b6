/*
 * Shows a paged list of alerts for the category in the "from" extra ("notify" or "interaction"),
 * loading pages by POST from /api2/alert/list. onCreate sets up the views and then asks for page 1
 * as a refresh. After that, the scroll listener asks for the next page each time scrolling stops
 * at the bottom. The scroll listener and the response callbacks share pageIndex, loading and
 * endReached. A callback clears loading, moves pageIndex forward only after a non-empty page, and
 * sets endReached after a short or empty page so that no more requests go out. The swipe layout
 * serves only as a spinner, because pull-to-refresh is disabled.
 */
package com.quarivio.client.shaishufang;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.adapter.AlertListAdapter;
import com.quarivio.client.shaishufang.model.AlertModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class AlertListActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertListAdapter listAdapter;
    /**
     * Set by the scroll listener just before a load-more request and cleared by both response
     * callbacks, so a second request cannot start while one is pending. The first request from
     * onCreate does not set it.
     */
    private boolean loading = false;
    /**
     * Value of the "from" extra. Any value other than "notify" or "interaction" sends no category
     * and leaves emptyMessage null.
     */
    private String fromSource;
    private ListView listView;
    private View footerProgress;
    private View emptyView;
    private View progressView;
    private TextView footerText;
    private View footerView;
    /**
     * Next page to request, starting at 1. It advances only after a successful non-empty page, so
     * a failed or empty response leaves the same page to be asked for again.
     */
    private int pageIndex = 1;
    /**
     * Also decides the last page on a refresh: a first page with fewer than this many items ends
     * paging.
     */
    private int pageSize = 10;
    /**
     * Once true, scrolling to the bottom no longer requests pages. Nothing in this class resets
     * it.
     */
    private boolean endReached = false;
    /**
     * Footer text shown when paging ends. setupTitleAndEmpty sets it first, and it is replaced
     * when the first page comes back empty.
     */
    private String emptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_list);
        fromSource = getIntent().getStringExtra("from");
        initViews();
        requestPage(pageIndex, pageSize, true);
    }

    /**
     * The empty view must be found before setupTitleAndEmpty, which writes its text and image. The
     * footer is added before setAdapter, which older ListView versions require.
     */
    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        setupTitleAndEmpty();
        initSwipeRefresh();
        listView = ((ListView) findViewById(R.id.listview));
        listAdapter = new AlertListAdapter(this);
        listAdapter.setCategory(fromSource);
        footerView = getLayoutInflater().inflate(R.layout.listview_foot2, listView, false);
        footerView.setClickable(false);
        listView.addFooterView(footerView);
        footerText = (TextView) footerView.findViewById(R.id.tvLoad);
        footerProgress = footerView.findViewById(R.id.pbLoad);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // One past the last visible row, updated in onScroll. This count includes the footer
            // row, which listAdapter.getCount() does not.
            int scrollEnd = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        imageloader.resume();
                        // Example: with 10 alerts, 7 visible rows from row 4 give scrollEnd 11
                        // once the footer shows, and 11 >= 10 loads more. Rows 0 to 6 give 7,
                        // which is below 10, so nothing loads.
                        if (scrollEnd >= listAdapter.getCount() && !endReached && !loading) {
                            // 加载更多
                            loading = true;
                            requestPage(pageIndex, pageSize, false);
                        }
                        break;
                    //滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        imageloader.resume();
                        break;
                    //惯性滑动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // Image loading pauses during a fling and resumes on touch scroll or idle,
                        // so flung rows do not start downloads.
                        imageloader.pause();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollEnd = firstVisibleItem + visibleItemCount;
            }
        });
        progressView = findViewById(R.id.pb);
    }

    /**
     * Pull-to-refresh is disabled, but the spinner is switched on here so it shows during the
     * first load. The colour scheme is applied only above API 14.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
        }
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Sets the title, the empty-view text and image, and the end-of-list message for each
     * category. Other sources leave the layout defaults in place.
     */
    private void setupTitleAndEmpty() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        if ("notify".equals(fromSource)) {
            ((TextView) findViewById(R.id.includeTvTitle)).setText("新通知");
            ((TextView) emptyView.findViewById(R.id.tvEmpty)).setText(R.string.alert_empty);
            ((ImageView) emptyView.findViewById(R.id.ivEmpty)).setImageResource(R.mipmap.empty_alert);
            emptyMessage = "没有更多通知了";
        } else if ("interaction".equals(fromSource)) {
            ((TextView) findViewById(R.id.includeTvTitle)).setText("新回应");
            emptyMessage = "没有更多回应了";
            ((ImageView) emptyView.findViewById(R.id.ivEmpty)).setImageResource(R.mipmap.empty_response);
            ((TextView) emptyView.findViewById(R.id.tvEmpty)).setText(getString(R.string.response_empty));
        }
    }

    /**
     * Thin pass-through. isRefreshing chooses between replacing the adapter data and appending to
     * it.
     */
    private void requestPage(int pageIndex, int pageSize, boolean isRefreshing) {
        fetchAlerts(pageIndex, pageSize, isRefreshing);
    }

    /**
     * The final parameters shadow the fields of the same name, so the callback reaches the fields
     * through AlertListActivity.this.
     */
    private void fetchAlerts(final int pageIndex, final int pageSize, final boolean isRefreshing) {
        setRefreshing(true);
        RequestParams params = new RequestParams();
        if ("notify".equals(fromSource)) {
            params.add("category", "notify");
        } else if ("interaction".equals(fromSource)) {
            params.add("category", "interaction");
        }
        params.add("page_index", String.valueOf(pageIndex));
        params.add("page_size", String.valueOf(pageSize));
        HttpUtils.post(this, "/api2/alert/list?fmt=json", params, new SSFResponseHandler(null) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                loading = false;
                progressView.setVisibility(View.GONE);
                setRefreshing(false);
                SSFLog.i("AlertListActivity", response);
                BaseModel<ArrayList<AlertModel>> baseResult = JsonUtils.fromJson(response, new TypeToken<BaseModel<ArrayList<AlertModel>>>() {
                });
                // Only the result code "10000" is processed. Any other code, or a response that
                // cannot be parsed, only hides the spinners and clears loading, so the next stop
                // at the bottom tries the same page again.
                if (baseResult != null && "10000".equals(baseResult.getCode())) {
                    ArrayList<AlertModel> list = baseResult.getResult();
                    if (list != null && list.size() > 0) {
                        // A refresh replaces the list. Example with pageSize 10: 7 items hide the
                        // footer and end paging, while 10 items leave paging open.
                        if (isRefreshing) {
                            listAdapter.setAlertList(list);
                            if (list.size() < AlertListActivity.this.pageSize) {
                                footerView.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(emptyMessage);
                                endReached = true;
                            }
                        } else {
                            // Appending never checks for a short page. Paging ends only when a
                            // later request returns an empty list.
                            listAdapter.addAlertList(list);
                        }
                        AlertListActivity.this.pageIndex++;
                    } else {
                        // An empty list ends paging. The empty view appears only while the adapter
                        // holds no rows, so on a load-more it stays hidden and only the footer
                        // message changes.
                        listView.setEmptyView(emptyView);
                        endReached = true;
                        footerProgress.setVisibility(View.GONE);
                        // When the very first page is empty, the "you have none yet" wording
                        // replaces the "no more" wording.
                        if (isRefreshing) {
                            if ("notify".equals(fromSource)) {
                                ((TextView) findViewById(R.id.includeTvTitle)).setText("新通知");
                                emptyMessage = "您还没有通知";
                            } else if ("interaction".equals(fromSource)) {
                                ((TextView) findViewById(R.id.includeTvTitle)).setText("新回应");
                                emptyMessage = "您还没有回应";
                            }
                            footerText.setText(emptyMessage);
                        } else {
                            footerText.setText(emptyMessage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A failure leaves pageIndex and endReached unchanged, so the next stop at the
                // bottom requests the same page again.
                loading = false;
                setRefreshing(false);
                progressView.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText("网络链接失败 ");
            }
        });
    }

    /**
     * Public so other code can drive the same spinner that the request callbacks switch on and
     * off.
     */
    public void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /** The page's progress indicator, shown while the list works on an alert. */
    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
