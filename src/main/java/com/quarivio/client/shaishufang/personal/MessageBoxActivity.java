/*
 * Shows a paged list of message entries fetched by HTTP GET, reloaded from page 1 on every resume
 * and on pull-to-refresh, and extended by one page when scrolling nears the end. The fields page,
 * hasMore and isLoading link these three triggers to loadMessages. A successful response advances
 * page, a short page clears hasMore, and both response callbacks clear isLoading. Pages are
 * appended to the messages list that the adapter also holds, so that list is changed in place and
 * the adapter notified.
 */
package com.quarivio.client.shaishufang.personal;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.MsgModel;
import com.quarivio.client.shaishufang.personal.adapter.MessageListAdapter;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.apache.http.Header;

public class MessageBoxActivity extends BaseActivity {

    /**
     * Log tag passed to SSFLog when the raw response body is logged.
     */
    private static String TAG = "MessageBoxActivity";
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingLayout)
    LoadingLayout loadingLayout;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance is handed to MessageListAdapter, so it is only cleared and appended,
     * never reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<MsgModel> messages = new ArrayList<>();
    private MessageListAdapter adapter;
    /**
     * Set before a scroll-triggered load and cleared in both response callbacks, so the scroll
     * listener cannot start a second request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * One-based index sent as page_index; it is incremented after each accepted response, so
     * between requests it names the next page to fetch.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Cleared when a page returns fewer than pageSize records; resume and refresh set it back to
     * true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        setPageCode("P180100");

        ButterKnife.bind(this);

        initViews();
    }

    /**
     * Runs on first display and on every return to the screen, so the list restarts from page 1
     * each time; the page-1 branch in onSuccess drops the old entries.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hasMore = true;
        page = 1;
        loadMessages();
    }

    private void initViews() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoading = true;
                hasMore = true;
                page = 1;
                loadMessages();
            }
        });
        adapter = new MessageListAdapter(mContext, messages);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 20 messages the threshold is 18, so a last visible position of 18 or 19
                // asks for the next page; with an empty list it is -2, which even
                // RecyclerView.NO_POSITION (-1) passes.
                if (layoutManager.findLastVisibleItemPosition() >= messages.size() - 2 && hasMore && !isLoading) {
                    isLoading = true;
                    // page already points to the next page after a successful load
                    loadMessages();
                }
            }
        });
    }

    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Shows the refresh spinner before the request so that either callback can hide it, then sends
     * page and pageSize as query parameters.
     */
    private void loadMessages() {
        setRefreshing(true);

        RequestParams requestParams = new RequestParams();
        String url = "/api2/message/users?fmt=json";
        requestParams.add("fmt", "json");
        requestParams.add("page_index", String.valueOf(page));
        requestParams.add("page_size", String.valueOf(pageSize));

        HttpUtils.get(MessageBoxActivity.this, url, requestParams, new TextHttpResponseHandler() {
            // Runs on the main thread through the response handler; the spinner and isLoading are
            // reset before parsing, so they are cleared even when the body is rejected below.
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                isLoading = false;
                SSFLog.i(MessageBoxActivity.TAG, s);
                // The anonymous TypeToken subclass keeps the full generic type
                // BaseModel<ArrayList<MsgModel>>, which a plain class literal cannot express.
                BaseModel<ArrayList<MsgModel>> result = JsonUtils.fromJson(s, new TypeToken<BaseModel<ArrayList<MsgModel>>>() {
                });
                // A null parse result or any code other than "10000" leaves the list, page and
                // loading status unchanged.
                if (result != null && "10000".equals(result.getCode())) {
                    // For a fresh load page is still 1 here, so old entries are dropped just
                    // before the new ones are added; the increment below must come after this
                    // check.
                    if (page == 1) {
                        messages.clear();
                    }
                    ++page;
                    ArrayList<MsgModel> messageList = result.getResult();
                    if (messageList != null && messageList.size() > 0) {
                        messages.addAll(messageList);
                        // Example: with pageSize 20, a page of 13 records stops further scroll
                        // loading, while exactly 20 keeps hasMore true.
                        if (messageList.size() < pageSize) {
                            // 返回的记录数量<页大小时，认为没有更多的资源了
                            hasMore = false;
                        }
                        adapter.notifyDataSetChanged();
                        loadingLayout.setStatus(LoadingLayout.Success);
                    } else {
                        loadingLayout.setStatus(LoadingLayout.Empty);
                    }
                }
            }

            // On failure page is not advanced, so the next scroll or refresh asks for the same
            // page again.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                isLoading = false;
                Toast.makeText(MessageBoxActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
