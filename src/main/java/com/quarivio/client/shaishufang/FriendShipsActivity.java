/*
 * Shows a paged list of the users that uid follows, or of the users following uid, chosen by the
 * "action" extra ("toFocus" selects followings). loadList fetches pages of ten and appends them to
 * FriendShipsAdapter. Scrolling to idle at the bottom requests the next page while hasMore is true
 * and isLoading is false. The title and empty-view texts depend on the action, the total count,
 * and whether uid equals the stored NAME. updateFollowState is public so outside code can report
 * follow changes, which are returned to the caller under result code 10020.
 */
package com.quarivio.client.shaishufang;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.adapter.FriendShipsAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FriendShipsBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.http.Header;

public class FriendShipsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = FriendShipsActivity.class.getSimpleName();

	private TextView titleView;

	private ListView listView;

	private FriendShipsAdapter adapter;

	private String action;
	/**
	 * Holds the total of whichever list is shown. It starts from the "number" extra, is replaced
	 * by the server total, and updateTitle reads it in both branches.
	 */
	private int followingCount;

	/**
	 * The next 1-based page to request. It advances on every HTTP success, whatever the response
	 * code.
	 */
	private int pageIndex = 1;

	private TextView footerText;

	private View footerProgress;
	private boolean hasMore = true; // 是否加载更多
	/**
	 * Set before each request and cleared on success or failure, so scrolling never starts a
	 * second request while one is running.
	 */
	private boolean isLoading = false; // 是否正在加载

	private View emptyView;

	private String uid;

	private boolean isSelf = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_ships);
		action = getIntent().getStringExtra("action");
		followingCount = getIntent().getIntExtra("number", 0);
		uid = getIntent().getStringExtra("uid");

		String name = AppPrefs.getString(this, "NAME", "");
		// isSelf selects the first-person empty-view texts and is passed to the adapter.
		if (uid.equals(name)) {
			isSelf = true;
		}

		initViews();
		loadList();

	}

	private void initViews() {

		findViewById(R.id.ivBack).setOnClickListener(this);
		emptyView = findViewById(R.id.empty_view);
		titleView = (TextView) findViewById(R.id.includeTvTitle);

		updateTitle();

		listView = (ListView) findViewById(R.id.listview);

		adapter = new FriendShipsAdapter(this, isSelf, action);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Read before the switch so the bottom check below uses the position at the moment
				// scrolling stopped.
				int displayLastItemIndex = view.getLastVisiblePosition(); // 获取ListView当前最后一行的index

				switch (scrollState) {

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 惯性滚动
					// The imageloader is paused during flings and touch scrolls and resumed when
					// scrolling stops.
					imageloader.pause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
					imageloader.resume();
					if (hasMore && !isLoading) {
						// The adapter count excludes the footer. With 10 users the footer sits at
						// position 10, so a last visible position of 9 or 10 satisfies 9+1>=10 and
						// loads page 2.
						if (displayLastItemIndex + 1 >= adapter.getCount()) {
							loadList();
						}
					}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触控屏幕滚动
					imageloader.pause();
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The footer holds the loading indicator and the end-of-list text that showNoMore sets.
		View view = getLayoutInflater().inflate(R.layout.listview_foot2, listView, false);
		footerText = (TextView) view.findViewById(R.id.tvLoad);
		footerProgress = view.findViewById(R.id.pbLoad);
		view.setVisibility(View.VISIBLE);
		listView.addFooterView(view);
	}

	private void loadList() {
		String url;

		if ("toFocus".equals(action)) {
			url = "/api2/friendships/followings?fmt=json";
		} else {
			url = "/api2/friendships/followers?fmt=json";
		}

		RequestParams params = new RequestParams();
		params.add("page_index", String.valueOf(pageIndex));
		params.add("page_size", "10");
		params.add("fmt", "json");
		params.add("uid", uid);

		isLoading = true;
		// Only the first page passes this activity to SSFResponseHandler; later pages pass null.
		HttpUtils.get(FriendShipsActivity.this, url, params, new SSFResponseHandler(pageIndex == 1 ? this : null) {
			public void onSuccess(int statusCode, Header[] headers, String responseJson) {
				isLoading = false;
				pageIndex++;
				SSFLog.i(TAG, responseJson);

				BaseModel<FriendShipsBean> listResponse = JsonUtils.fromJson(responseJson,
						new TypeToken<BaseModel<FriendShipsBean>>() {
						});

				if (listResponse != null) {
					// Any other code shows the server error text and leaves hasMore true, so the
					// next idle scroll tries again.
					if ("10000".equals(listResponse.getCode())) {
						FriendShipsBean result = listResponse.getResult();
						if (result != null) {
							followingCount = result.getTotal();
							updateTitle();
							List<UserModel> list = result.getList();
							if (list != null) {
								adapter.addUsers(list);
								// A page shorter than 10 is treated as the last one. For 23 users,
								// pages of 10, 10 and 3 arrive, and the third one ends paging.
								if (list.size() < 10) {
									showNoMore();
								}
							} else {
								showNoMore();
							}
						} else {
							showNoMore();
						}
					} else {
						Toast.makeText(FriendShipsActivity.this, listResponse.getError(), Toast.LENGTH_SHORT).show();
					}
				}

				// The superclass is called only after this handler has updated the list.
				super.onSuccess(statusCode, headers, responseJson);
			}

			private void showNoMore() {
				// The empty view is attached only when the total is zero, so a list that has rows
				// never shows it.
				if (followingCount == 0) {
	                listView.setEmptyView(emptyView);
	            }
				footerProgress.setVisibility(View.GONE);
				hasMore = false;
				if ("toFocus".equals(action)) {
					footerText.setText("没有更多已关注的人了");
				} else {
					footerText.setText("没有更多被关注的人了");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Clearing the flag lets the next idle scroll at the bottom retry the same page,
				// since pageIndex did not advance.
				isLoading = false;

				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});

	}

	/**
	 * The counter for the followers branch. It starts at 0.
	 */
	private int followersCount = 0;

	/**
	 * @param isFollow
	 *            是否关注，需要根据关注的动作进行修改title
	 */
	public void updateFollowState(boolean isFollow) {
		// Reuses the launching intent as the result data, carrying back the action and the
		// adjusted count.
		Intent data = getIntent();
		data.putExtra("action", action);
		if ("toFocus".equals(action)) {

			if (isFollow) {
				followingCount++;
			} else {
				followingCount--;
			}

			data.putExtra("number", followingCount);
		} else {
			if (isFollow) {
				followersCount++;
			} else {
				followersCount--;
			}
			data.putExtra("number", followersCount);
		}
		// The calling screen receives result code 10020 together with the updated "number".
		setResult(10020, data);
		updateTitle();
	}

	private void updateTitle() {

		// Also fills the empty view, so emptyView and titleView must be found before the first
		// call in initViews.
		TextView emptyTv = (TextView) emptyView.findViewById(R.id.tvEmpty);
		ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.ivEmpty);

		if ("toFocus".equals(action)) {
			// The followings image is always set in this branch. The followers image is set only
			// when the count is zero.
			ivEmpty.setImageResource(R.mipmap.following_empty);
			if (followingCount != 0) {
				titleView.setText("关注");
				titleView.append(String.valueOf(followingCount));
				titleView.append("人");
			} else {
				if (isSelf) {
					emptyTv.setText("请先关注一个书房");
				} else {
					emptyTv.setText("他没有关注别人");
				}
				titleView.setText("关注");
			}

		} else {
			if (followingCount != 0) {
				titleView.setText("被");
				titleView.append(String.valueOf(followingCount));
				titleView.append("人关注");

			} else {
				ivEmpty.setImageResource(R.mipmap.follows_empty);
				if (isSelf) {
					emptyTv.setText("你还没有被人关注");
				} else {
					emptyTv.setText("他还没有被人关注");
				}
				titleView.setText("被关注");
			}

		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {

		// The analytics page id depends on the list type. The matching page end is reported in
		// onPanelClosed.
		if ("toFocus".equals(action)) {
			TCAgent.onPageStart(this, "P210102");
		} else {
			TCAgent.onPageStart(this, "P210103");
		}

		super.onResume();
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {

		if ("toFocus".equals(action)) {
			TCAgent.onPageEnd(this, "P210102");
		} else {
			TCAgent.onPageEnd(this, "P210103");
		}

		super.onPanelClosed(featureId, menu);
	}
}
