/*
 * Shows one user's timeline of shared posts as a paged list, with a two-part profile header above
 * it and a footer that reports loading or the end of data. onCreate reads the user and origin from
 * the arguments, and onCreateView builds the views in initViews and then requests page one through
 * loadTimeline. The response handler binds the profile, replaces or appends rows, and advances
 * pageIndex; an idle scroll that reaches the footer requests the next page. Edits or deletions
 * made on other screens come back through onActivityResult or through the host SharingActivity's
 * stored intent, which onResume reads, and they update or remove the matching row. Tapping the
 * follow label posts a follow or unfollow request and redraws the label from the user model.
 */
package com.quarivio.client.shaishufang.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.BookReviewDetailActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity2;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SharingActivity;
import com.quarivio.client.shaishufang.adapter.TrendsAdapter3;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.http.Header;

/**
 * 朋友圈分享的时间线(我发表的/他人发表的)
 * 
 */
public class MyTimeLineFragment extends BaseAppFragment implements OnClickListener {

	public static int sRefreshState = 0;
	private View rootView;
	private View progressView;
	private ListView listView;

	private View footView;
	private TextView tvLoadMore;
	private View pbLoadMore;

	private View emptyView;
	private SwipeRefreshLayout refreshLayout;

	private List<FriendsTrendModel> trends;
	private TrendsAdapter3 adapter;

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Next page to request: starts at 1, is set to 2 after a first-page load, and goes up by one
	 * after each appended page.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Running total of received rows: reset to the first page's size and increased by each
	 * appended page.
	 */
	private int loadedCount = 1;

	/**
	 * Comes from the "user" argument and is compared with the stored "NAME" preference to set
	 * isSelf; it stays empty when the fragment has no arguments.
	 */
	private String uid = "";
	private boolean isSelf = false;

	private ImageView ivAvatar;
	private TextView tvUsername;
	private TextView tvLoc;
	private TextView tvCreateTime;
	private TextView tvBookCount;
	private TextView tvVisitor;
	private TextView tvIsFriends;

	private FrameLayout headFrame;
	private TextView tvTitle;

	private UserModel user;
	/**
	 * Set when a first page is shorter than pageSize or any page comes back empty; it blocks
	 * scroll-triggered loads until a later first-page load clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Blocks a second load-more request while one is in flight; only the scroll listener sets it,
	 * and both response callbacks clear it.
	 */
	boolean loading = false;
	/**
	 * Records that the first initial request was made. A re-created view reloads from the first
	 * page while the fragment instance survives.
	 */
	private boolean initialLoaded = false;
	/**
	 * Value of the "from" argument; onClick compares it with HomeHeadFragment2's simple name.
	 */
	private String fromSource;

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
	public void onCreate(Bundle savedInstanceState) {	
		// When arguments exist they must contain a "user" entry, because its uid is read without a
		// null check.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			user = (UserModel) bundle.getSerializable("user");
			fromSource = bundle.getString("from");
			uid = user.getUid();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_time_line, container, false);
		// isSelf must be decided before initViews, because the empty-state text and the follow
		// label depend on it.
		String userId = AppPrefs.getString(getActivity(), "NAME", "");
		if (uid.equals(userId)) {
			isSelf = true;
		}
		initViews(inflater);
		
		// Both branches make a first-page request; a re-created view asks for page 1 directly,
		// because the field pageIndex may already be past 1.
		if (initialLoaded == false) {
			initialLoaded = true;
			loadTimeline(pageIndex, pageSize, true);
		} else {
			loadTimeline(1, pageSize, true);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		TCAgent.onPageStart(getActivity(), TalkingDataConstants.FriendStatusActivity);
		// Only a SharingActivity host can return results this way, through the last intent it
		// stored.
		if (getActivity() instanceof SharingActivity) {
			Intent intent = ((SharingActivity) getActivity()).getLastIntent();
			if (intent == null) {
				super.onResume();
				return;
			}

			// A missing extra defaults to -1, so a negative position ends the method without
			// changing the list.
			int resultCode = intent.getIntExtra("resultCode", -1);
			int position = intent.getIntExtra("position", -1);
			FriendsTrendModel trendsModel = (FriendsTrendModel) intent.getSerializableExtra("trends_model");
			if (position < 0) {
				super.onResume();
				return;
			}
			// Without a model, only a deletion reported by BookReviewDetailActivity removes the
			// row. The stored intent is cleared in this path as well.
			if (trendsModel == null) {
				super.onResume();
				String from = intent.getStringExtra("from");
				if (BookReviewDetailActivity.class.getSimpleName().equals(from)) {
					// 删除操作
					SSFLog.i("FriendsTrendsFragment2", "删除操作");
					adapter.removeItem(position);
				}
				((SharingActivity) getActivity()).setLastIntent(null);
				return;
			}
			// With a model present, result 100 replaces the row at that position with the returned
			// model, 111 removes it, and any other code leaves the list as it is.
			switch (resultCode) {
			case 100:
				adapter.updateItem(position, trendsModel);
				break;
			case 111:
				adapter.removeItem(position);
				break;
			default:
				break;
			}
			if (intent != null)
				((SharingActivity) getActivity()).setLastIntent(null);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		TCAgent.onPageEnd(getActivity(), TalkingDataConstants.FriendStatusActivity);
		super.onDestroyView();
	}

	/**
	 * 请求时间线数据
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	private void loadTimeline(int pageIndex, int pageSize, final boolean isInitLoad) {
		// The SwipeRefreshLayout's pull gesture is turned off in initViews, so it serves only as a
		// spinner shown during the request.
		refreshLayout.setRefreshing(true);
		RequestParams params = new RequestParams();
		params.add("fmt", "json");
		params.add("page_size", String.valueOf(pageSize));
		params.add("page_index", String.valueOf(pageIndex));
		params.add("uid", uid);
		HttpUtils.get(getActivity(), "/api2/trend/user", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A response that arrives after the fragment has left its activity is dropped
				// before any view is touched.
				if (getActivity() == null)
					return;
				// initialLoaded is set before the first request is made, so every successful
				// response hides the progress view.
				if (initialLoaded)
					progressView.setVisibility(View.GONE);
				loading = false;
				refreshLayout.setRefreshing(false);
				SSFLog.i("FriendsTrendsFragment2", responseString);
				BaseModel<TimeLineModel> model = JsonUtils
						.fromJson(responseString, new TypeToken<BaseModel<TimeLineModel>>() {
						});
				// Only a parsed response with code "10000" changes the header or the list; any
				// other response still clears the spinners.
				if (model != null && ("10000".equals(model.getCode()))) {
					user = model.getResult().getUser();
					if (user != null) {
						bindUserInfo();
					}

					trends = model.getResult().getTimeline();
					if (trends != null && trends.size() > 0) {
						// 第一次刷新获取最新数据
						if (isInitLoad) {
							footView.setVisibility(View.VISIBLE);
							noMoreData = false;
							loadedCount = trends.size();
							if (trends.size() < 3 && trends.size() > 0) {
								footView.setVisibility(View.GONE);
							}
							if (trends.size() < MyTimeLineFragment.this.pageSize) {
								tvLoadMore.setText(getString(R.string.my_timeline_no_more_in_sex));
								pbLoadMore.setVisibility(View.GONE);
								noMoreData = true;
							} else {
								tvLoadMore.setText(getString(R.string.load_more));
								pbLoadMore.setVisibility(View.VISIBLE);
							}
							adapter.setData(trends);
							MyTimeLineFragment.this.pageIndex = 2;
							adapter.notifyDataSetChanged();
						} else {
							// 加载更多
							loadedCount += trends.size();
							MyTimeLineFragment.this.pageIndex += 1;
							adapter.addData(trends);
							adapter.notifyDataSetChanged();
						}
					} else {
						// An empty first page shows the empty view and a different footer text
						// from an empty later page.
						if (isInitLoad) {
							emptyView.setVisibility(View.VISIBLE);
						}
						noMoreData = true;
						pbLoadMore.setVisibility(View.GONE);
						if (isInitLoad)
							tvLoadMore.setText("这里将展示您已关注书房的近况");
						else
							tvLoadMore.setText(getString(R.string.my_timeline_no_more_in_sex));
					}
				}
				// The host activity's refresh indicator is cleared only on success.
				if (getActivity() instanceof SharingActivity) {
					((SharingActivity) getActivity()).setRefreshing(false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() == null)
					return;
				// Clearing loading lets a later idle scroll retry the same pageIndex. INVISIBLE
				// keeps the spinner's space in the footer.
				progressView.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				loading = false;
				tvLoadMore.setText("网络链接失败");
				pbLoadMore.setVisibility(View.INVISIBLE);
				SSFLog.e("FriendsTrendsFragment2", "code:" + statusCode);
				Toast.makeText(getActivity(), "code:" + statusCode, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initViews(final LayoutInflater inflater) {
		headFrame = (FrameLayout) rootView.findViewById(R.id.flHead);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		rootView.findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});;
		progressView = rootView.findViewById(R.id.progress);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
					android.R.color.holo_orange_light, android.R.color.holo_green_light);
		}
		// Refreshing is driven only in code; users cannot pull to refresh.
		refreshLayout.setEnabled(false);
		listView = (ListView) rootView.findViewById(R.id.lv_pull_to_Refresh);
		emptyView = rootView.findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.tvEmpty);
		ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.ivEmpty);
		ivEmpty.setImageResource(R.mipmap.timeline_empty);
		if (isSelf)
			emptyText.setText(getString(R.string.self_timeline_enpty));
		else {
			emptyText.setText(getString(R.string.my_timeline_enpty));
		}

		listView.setOnScrollListener(new OnScrollListener() {
			int lastVisibleItem;;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					imageLoader.resume();
					// lastVisibleItem counts header positions as well as rows, so this fires once
					// the visible positions reach the adapter's item count, provided the end has
					// not been flagged and no load is pending.
					if (lastVisibleItem >= adapter.getCount() && !noMoreData && !loading) {
						loading = true;
						tvLoadMore.setText(getString(R.string.load_more));
						pbLoadMore.setVisibility(View.VISIBLE);
						loadTimeline(pageIndex, pageSize, false);
						SSFLog.i("FriendsTrendsFragment2", "加载更多");
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					// Image loading pauses during a fling and resumes when the list goes idle or
					// follows the finger.
					imageLoader.pause();
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: the first header is 400 px tall and scrolled up by 100 px, so top is
				// 100 and the alpha is 100/400*255, or 63. The title stays hidden while this
				// header is on screen.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				// 设置listview头部两个部局的透明度
				if (firstVisibleItem == 0) {
					View view2 = listView.getChildAt(0);
					if (view2 == null) {
						return;
					}
					int top = -view2.getTop();
					int itemHeight = view2.getHeight();
					if (top <= itemHeight && top >= 0) {
						int alpha = (int) (((float) top / itemHeight) * 255);
						headFrame.getBackground().setAlpha(alpha);
						headFrame.invalidate();
						tvTitle.setAlpha(0);
					}
				} else if (firstVisibleItem > 0) {
					headFrame.getBackground().setAlpha(255);
					tvTitle.setAlpha(1);
				} else {
					headFrame.getBackground().setAlpha(0);
					tvTitle.setAlpha(0);
				}
			}
		});
		footView = inflater.inflate(R.layout.listview_foot, listView, false);
		// The footer stays invisible until the first successful page decides what it shows.
		footView.setVisibility(View.INVISIBLE);
		tvLoadMore = (TextView) footView.findViewById(R.id.tvLoad);
		pbLoadMore = footView.findViewById(R.id.pbLoad);
		listView.addFooterView(footView);
		// On a first view creation trends is still null, so the adapter begins without data until
		// setData runs.
		adapter = new TrendsAdapter3(inflater, getActivity(), trends);
		adapter.setOnItemTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					break;
				default:
					break;
				}
				return false;
			}
		});
		listView.setAdapter(adapter);

		// 列表头
		View headView = inflater.inflate(R.layout.include_timeline_head, listView, false);
		ivAvatar = (ImageView) headView.findViewById(R.id.ivAvatar);
		tvUsername = (TextView) headView.findViewById(R.id.tvUsername);
		tvLoc = (TextView) headView.findViewById(R.id.tvLoc);
		tvCreateTime = (TextView) headView.findViewById(R.id.tvCreateTime);
		tvBookCount = (TextView) headView.findViewById(R.id.tvBookCount);
		View headView2 = inflater.inflate(R.layout.include_timeline_head2, listView, false);
		tvVisitor = (TextView) headView2.findViewById(R.id.tvVisitor);
		tvVisitor.setOnClickListener(this);
		tvIsFriends = (TextView) headView2.findViewById(R.id.tvIsFriends);
		// Two header views come before the data rows, which shifts list positions by two against
		// adapter positions.
		listView.addHeaderView(headView, null, true);
		listView.addHeaderView(headView2, null, true);
		listView.setHeaderDividersEnabled(false);
	}

	/**
	 * 绑定用户信息
	 */
	private void bindUserInfo() {
		imageLoader.displayImage(user.getHeadurl(), ivAvatar, avatarOptions);
		tvUsername.setText(user.getUsername());
		tvTitle.setText(user.getUsername());
		StringBuffer sb = new StringBuffer();
		String province = user.getProvince();
		String city = user.getCity();
		String county = user.getCounty();
		// Example: with province P, city C and county D the text is "C-D"; P and D alone give
		// "P-D"; P and C alone give "P-C"; P alone gives "P". Without a province the placeholder
		// is shown even if a city is set.
		if (!TextUtils.isEmpty(province)) {
			if (TextUtils.isEmpty(city) && TextUtils.isEmpty(county)) {
				sb.append(province);
			} else if (TextUtils.isEmpty(city) && !TextUtils.isEmpty(county)) {
				sb.append(province).append("-").append(county);
			} else if (!TextUtils.isEmpty(city) && TextUtils.isEmpty(county)) {
				sb.append(province).append("-").append(city);
			} else {
				sb.append(city).append("-").append(county);
			}
		} else {
			sb.append("暂未设置地区");
		}

		tvLoc.setText(sb.toString());
		tvBookCount.setText(user.getBooks_count());
		tvBookCount.append("本藏书");
		String create_time = user.getCreate_time();
		// An empty creation time clears the label and skips the suffix.
		if (!TextUtils.isEmpty(user.getCreate_time())) {
			tvCreateTime.setText(create_time);
			tvCreateTime.append("入驻");
		} else {
			tvCreateTime.setText("");
		}
		// A user's own timeline shows a fixed label with no click listener, so follow and unfollow
		// cannot be reached.
		if (isSelf) {
			tvIsFriends.setText("我自己");
		} else {
			refreshFollowButton();
			tvIsFriends.setOnClickListener(this);
		}
	}

	/**
	 * Three label states: following and followed back, following only, or not following.
	 */
	private void refreshFollowButton() {
		// 如果已经关注
		if (user.getFollowing()) {
			// 如果被关注
			if (user.isFollower()) {
				tvIsFriends.setText("互相关注");
			} else {
				tvIsFriends.setText("已关注");
			}
		} else {
			tvIsFriends.setText("加关注");
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without data the result goes to super and the list is left unchanged.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		System.out.println("requestCode:" + requestCode);
		System.out.println("resultCode:" + resultCode);
		int position = data.getIntExtra("position", -1);
		FriendsTrendModel trendsModel = (FriendsTrendModel) data.getSerializableExtra("trends_model");
		// Same handling as the stored-intent path in onResume; super is called only when a model
		// was returned.
		if (position > -1) {
			if (trendsModel == null) {
				String from = data.getStringExtra("from");
				if (BookReviewDetailActivity.class.getSimpleName().equals(from)) {
					// 删除操作
					SSFLog.i("FriendsTrendsFragment2", "删除操作");
					adapter.removeItem(position);
				}
			} else {
				switch (resultCode) {
				case 100:
					adapter.updateItem(position, trendsModel);
					break;
				case 111:
					adapter.removeItem(position);
					break;
				default:
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvVisitor:
			// When opened from HomeHeadFragment2, going back returns to that screen instead of
			// starting a new OthersHomeActivity2.
			if (HomeHeadFragment2.class.getSimpleName().equals(fromSource)) {
				getActivity().onBackPressed();
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OthersHomeActivity2.class);
				intent.putExtra("shaishufang.uid", uid);
				startActivity(intent);
			}
			break;

		case R.id.tvIsFriends:
			// The current following flag in the model decides the request, and the success handler
			// flips the flag afterwards.
			if (user.getFollowing()) {
				unfollow(uid);
			} else {
				follow(uid);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 关注(加关注)
	 * 
	 * @param uid
	 */
	private void follow(final String uid) {
		RequestParams params = new RequestParams();
		params.add("id", uid);

		// The popup is created before the request so the callback can report success or error
		// through it.
		final UpdatePopupWindow popup = new UpdatePopupWindow(getActivity());
		HttpUtils.post(getActivity(), "/api2/friendships/create?fmt=json", params, new SSFResponseHandler(null) {
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i("FriendsTrendsFragment2", responseString);
				BaseModel<FocusModel> model = JsonUtils.fromJson(responseString,
						new TypeToken<BaseModel<FocusModel>>() {
						});
				if (model != null) {
					if ("10000".equals(model.getCode())) {
						FocusModel result = model.getResult();
						if (result != null && result.getMsg() != null) {
							// Local state changes only after code "10000" with a message; the
							// label is then redrawn from the model and HomeFragment.pendingAction
							// is set to 2.
							user.setFollowing(true);
							refreshFollowButton();
							HomeFragment.pendingAction = 2;
							popup.updateSuccessAutoDismiss(result.getMsg());
						}
					} else if (model.getError() != null) {
						// An unsuccessful code shows the server's error text if one is present; a
						// null parse result shows nothing.
						popup.updateFailed2(model.getError());
					}
				}
			};
		});
	}

	/**
	 * 取消关注(取消加关注)
	 * 
	 * @param uid
	 */
	private void unfollow(final String uid) {
		RequestParams params = new RequestParams();
		params.add("id", uid);

		final UpdatePopupWindow popup = new UpdatePopupWindow(getActivity());
		HttpUtils.post(getActivity(), "/api2/friendships/destroy?fmt=json", params, new TextHttpResponseHandler() {
			// An empty failure callback means a failed unfollow request leaves the label and model
			// as they were.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			};

			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				SSFLog.i("FriendsTrendsFragment2", responseString);
				BaseModel<FocusModel> model = JsonUtils.fromJson(responseString,
						new TypeToken<BaseModel<FocusModel>>() {
						});
				if (model != null) {
					if ("10000".equals(model.getCode())) {
						FocusModel result = model.getResult();
						if (result != null && result.getMsg() != null) {
							// Mirrors follow: the flag is cleared, the label is redrawn, and
							// HomeFragment.pendingAction is set to 2.
							user.setFollowing(false);
							refreshFollowButton();
							HomeFragment.pendingAction = 2;
							popup.updateSuccessAutoDismiss(result.getMsg());
						}
					} else if (model.getError() != null) {
						popup.updateFailed2(model.getError());
					}
				}
			};
		});
	}
}
