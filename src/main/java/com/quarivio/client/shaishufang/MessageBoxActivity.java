package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.adapter.MsgListAdapter;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.model.AlertCountModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.MsgModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class MessageBoxActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "MessageBoxActivity";
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private TextView loadMoreText;
	private View footerView;
	private View loadingProgress;
	private MsgListAdapter messageAdapter;
	private boolean isLoading = false;
	private int pageIndex = 1;
	private int pageSize = 20;
	private boolean hasNoMore = false;
	private View notifyDot;
	private View interactionDot;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_box);
		initViews();
		loadFirstPage();
	}

	@SuppressLint("InlinedApi")
	private void initViews() {
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Applies the four holo colours only above API level 14.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
		}
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts paging from page 1 and clears the end-of-list flag,
				// so a list that had reached its end can grow again after a refresh.
				isLoading = true;
				hasNoMore = false;
				pageIndex = 1;
				loadingProgress.setVisibility(View.VISIBLE);
				loadMoreText.setText("加载更多...");
				loadFirstPage();
			}
		});
		findViewById(R.id.ivBack).setOnClickListener(this);
		((TextView) findViewById(R.id.includeTvTitle)).setText("收件箱");
		messageAdapter = new MsgListAdapter(this);
		listView = (ListView) findViewById(R.id.listview);
		footerView = getLayoutInflater().inflate(R.layout.listview_foot2, listView, false);
		listView.addFooterView(footerView);
		loadMoreText = (TextView) footerView.findViewById(R.id.tvLoad);
		loadingProgress = footerView.findViewById(R.id.pbLoad);
		emptyView = findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.tvEmpty)).setText(getString(R.string.Msg_empty));
		((ImageView) emptyView.findViewById(R.id.ivEmpty)).setImageResource(R.mipmap.msg_box_empty);
		listView.setAdapter(messageAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleEnd = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					imageloader.resume();
					// Paging trigger: visibleEnd counts the footer row too, so once the last
					// message row and footer are on screen visibleEnd exceeds the adapter count.
					// The isLoading and hasNoMore checks keep a second request from starting while
					// one is in flight or after the server has run out.
					if (visibleEnd >= messageAdapter.getCount() && !hasNoMore && !isLoading) {
						isLoading = true;
						loadMessages(pageIndex, pageSize, false);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageloader.resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					imageloader.pause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleEnd = firstVisibleItem + visibleItemCount;
			}
		});

		notifyDot = findViewById(R.id.ivNotify);
		interactionDot = findViewById(R.id.ivInteraction);
		findViewById(R.id.rlNotify).setOnClickListener(this);
		findViewById(R.id.rlInteraction).setOnClickListener(this);
		// Both dots start hidden until loadAlertCount reports positive counts.
		updateAlertDots(0, 0);
	}

	private void loadFirstPage() {
		loadMessages(pageIndex, pageSize, true);
	}

	private void loadAlertCount() {
		setRefreshing(true);
		HttpUtils.get(MessageBoxActivity.this, "/api2/alert/count?fmt=json", new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				setRefreshing(false);
				SSFLog.i(TAG, arg2);
				BaseModel<AlertCountModel> baseModel = JsonUtils.fromJson(arg2, new TypeToken<BaseModel<AlertCountModel>>() {
				});
				// Counts are applied only when the reply code is "10000" and a result is present.
				// Otherwise the dots keep their current state.
				if (baseModel != null && "10000".equals(baseModel.getCode())) {
					AlertCountModel alertCountModel = baseModel.getResult();
					if (alertCountModel != null) {
						// Integer.valueOf throws NumberFormatException if either count is not a
						// decimal integer string.
						Integer notifyCount = Integer.valueOf(alertCountModel.getNotify()).intValue();
						Integer InteractionCount = Integer.valueOf(alertCountModel.getInteraction()).intValue();
						int notifyCountRetValue = notifyCount.intValue();
						int interactionCountRetValue = InteractionCount.intValue();
						updateAlertDots(notifyCountRetValue, interactionCountRetValue);

					}
				}
			}
		});

	}

	private void setRefreshing(boolean isRefreshing) {
		swipeRefresh.setRefreshing(isRefreshing);
	}

	private void loadMessages(int pageIndex, int pageSize, final boolean isLogin) {
		setRefreshing(true);
		RequestParams params = new RequestParams();
		params.add("fmt", "json");
		params.add("page_index", String.valueOf(pageIndex));
		params.add("page_size", String.valueOf(pageSize));
		HttpUtils.get(MessageBoxActivity.this, "/api2/message/users?fmt=json", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Failure UI is only reset when the refresh spinner is still showing. The toast
				// appears on every failure. isLoading is not cleared here, so later scroll loads
				// stay blocked until a refresh.
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);
					loadingProgress.setVisibility(View.GONE);
					loadMoreText.setText("网络链接失败");
				}
				Toast.makeText(MessageBoxActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);
				}

				HomeFragment.pendingAction = 6;
				// Every successful page load also refetches the alert counts. That call turns the
				// refresh spinner on again, and its own success handler turns it off.
				loadAlertCount();

				isLoading = false;
				SSFLog.i(TAG, arg2);
				BaseModel<ArrayList<MsgModel>> baseModel = JsonUtils.fromJson(arg2, new TypeToken<BaseModel<ArrayList<MsgModel>>>() {
				});
				if (baseModel == null || !"10000".equals(baseModel.getCode())) {
					return;
				}

				// The page index only advances after a reply carrying code "10000". An empty but
				// valid page also advances it, but hasNoMore then stops further scroll loads until
				// the next refresh.
				MessageBoxActivity.this.pageIndex++;
				ArrayList<MsgModel> msgNews = baseModel.getResult();
				// A null or empty result ends paging. The empty view is only attached here, so it
				// is never shown before the first successful reply.
				if (msgNews == null || msgNews.size() <= 0) {
					listView.setEmptyView(emptyView);
					loadingProgress.setVisibility(View.GONE);
					if (isLogin) {
						loadMoreText.setText("您还没有站内信");
					} else {
						loadMoreText.setText("没有更多站内信了");
					}
					hasNoMore = true;
					return;
				}
				if (isLogin) {
					messageAdapter.setMessages(msgNews);

					// A first page shorter than pageSize means there is nothing more, so the
					// footer is hidden and no scroll load follows. For example, 12 rows with
					// pageSize 20 ends paging at once. Appended pages are not checked this way,
					// and their end is only found by a later empty reply.
					if (msgNews.size() < MessageBoxActivity.this.pageSize) {
						footerView.setVisibility(View.GONE);
						loadingProgress.setVisibility(View.GONE);
						loadMoreText.setText("没有更多站内信了");
						hasNoMore = true;
					}
				} else {
					messageAdapter.addMessages(msgNews);
				}
				messageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;
		case R.id.rlNotify:
			TCAgent.onEvent(MessageBoxActivity.this, "A01010100");
			// The dot is hidden locally before opening the list, without waiting for the server's
			// counts to change.
			if (notifyDot.getVisibility() == View.VISIBLE) {
				notifyDot.setVisibility(View.GONE);
			}
			Intent intent1 = new Intent();
			intent1.setClass(this, AlertListActivity.class);
			intent1.putExtra("from", "notify");
			startActivity(intent1);
			break;
		case R.id.rlInteraction:
			TCAgent.onEvent(MessageBoxActivity.this, "A01010200");
			if (interactionDot.getVisibility() == View.VISIBLE) {
				interactionDot.setVisibility(View.GONE);
			}
			Intent intent2 = new Intent();
			intent2.setClass(this, AlertListActivity.class);
			intent2.putExtra("from", "interaction");
			startActivity(intent2);
			break;
		}
	}

	private void updateAlertDots(int pendingNotices, int pendingInteractions) {
		if (pendingNotices > 0) {
			notifyDot.setVisibility(View.VISIBLE);
		} else {
			notifyDot.setVisibility(View.GONE);
		}
		if (pendingInteractions > 0) {
			interactionDot.setVisibility(View.VISIBLE);
		} else {
			interactionDot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
