/*
 * Builds the header of a user's home page: avatar, name, region and join time, follow counts, a
 * follow toggle and a horizontal row of book covers. The uid and UserModel arrive as fragment
 * arguments and are replaced by saved state when present. onCreateView then sets isSelf by
 * comparing uid with the stored NAME preference, wires the views, binds the user and requests the
 * book list. Follow and unfollow posts change the held user in place and write
 * HomeFragment.pendingAction, the same static that onResume reads to decide on a book reload. For
 * the viewer's own page, region lookups from PlaceRepository are also copied into AppPrefs.
 */
package com.quarivio.client.shaishufang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.FriendShipsActivity;
import com.quarivio.client.shaishufang.MyTimeLineActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SearchResultActivity;
import com.quarivio.client.shaishufang.adapter.BookCoverAdapter;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.LoverListBean;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class HomeHeadFragment2 extends BaseFragment implements View.OnClickListener {

	private static final String TAG = HomeHeadFragment2.class.getSimpleName();

	private View rootView;
	private LayoutInflater inflater;
	/**
	 * Id of the profile shown. It is sent as the id in follow and unfollow calls and as the uid of
	 * the book list query, and it is compared with the NAME preference to set isSelf.
	 */
	private String uid = "";

	private UserModel user;
	private TextView focusView;
	private TextView timelineNumView;
	private TextView followsNumView;
	private TextView followingNumView;

	/**
	 * True only when uid equals the stored NAME. It hides the follow control and gates every
	 * AppPrefs write in showLocation.
	 */
	private boolean isSelf = true;

	/**
	 * Replaces the held user and rebinds every header field. A null user is ignored, and isSelf
	 * keeps the value set in onCreateView. The views must already exist, because binding looks
	 * them up in rootView.
	 */
	public void updateUser(UserModel user, boolean isSelf) {
		if (user != null) {
			this.user = user;
			bindUserInfo(user);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving uid and user lets onCreateView restore them after recreation, where they take
		// precedence over the arguments read in onCreate.
		outState.putString("uid", uid);
		outState.putSerializable("user", user);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View getView() {
		// Returns the view inflated in onCreateView, so it is null until that method has run.
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			// Arguments are read before super.onCreate. A saved state seen later in onCreateView
			// overrides both values.
			uid = args.getString("uid");
			user = (UserModel) args.getSerializable("user");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			uid = savedInstanceState.getString("uid");
			user = (UserModel) savedInstanceState.getSerializable("user");
		}

		rootView = inflater.inflate(R.layout.include_home_head2, container,
				false);

		this.inflater = inflater;
		String name = AppPrefs.getString(this.getActivity(), "NAME", "");
		// A null uid, or one that differs from the stored NAME, marks the page as someone else's.
		if (uid != null && uid.equals(name)) {
			isSelf = true;
		} else {
			isSelf = false;
		}

		// initViews creates the RecyclerView and adapter that the book response later fills, so it
		// has to run before onUserVisible starts the request.
		initViews();
		onUserVisible();
		return rootView;
	}

	/**
	 * Binds the held user if there is one, then always fetches the book list, even with no user.
	 */
	private void onUserVisible() {

		if (user != null) {
			bindUserInfo(user);
		}
		loadLoverBooks();
	}

	private void initViews() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		focusView = (TextView) rootView.findViewById(R.id.tvFocus);
		if (isSelf) {
			rootView.findViewById(R.id.llToFocus).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.llToFocus).setOnClickListener(this);
		}
		// Reads user.getFollowing, so user must be non-null by the time the views are built.
		updateFollowButton();
		loverBooksView = (RecyclerView) rootView
				.findViewById(R.id.rvLoverBooks);
		loverBooksView.setLayoutManager(linearLayoutManager);

		loverBooksAdapter = new BookCoverAdapter(getActivity());
		loverBooksView.setAdapter(loverBooksAdapter);

		rootView.findViewById(R.id.share_iv).setOnClickListener(this);

		rootView.findViewById(R.id.search).setOnClickListener(this);

		// While a finger moves over the book row, the parent HomeFragment's refresh is switched
		// off, and it is switched back on at up or cancel. Returning false leaves the touch to the
		// RecyclerView, so the row still scrolls.
		loverBooksView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (HomeHeadFragment2.this.getParentFragment() instanceof HomeFragment) {
					HomeFragment parent = (HomeFragment) HomeHeadFragment2.this
							.getParentFragment();
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:

						parent.setRefreshEnabled(false);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:

						parent.setRefreshEnabled(true);
						break;
					}
				}
				return false;
			}
		});

		loverBooksView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 0 is RecyclerView's idle state. Image loading resumes when scrolling stops
				// and pauses while the row is dragged or settling.
				switch (newState) {
					case 0:
						imageLoader.resume();
						break;
					default:
						imageLoader.pause();
						break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}

		});

		rootView.findViewById(R.id.llFriendShipsList1).setOnClickListener(this);
		rootView.findViewById(R.id.llFriendShipsList2).setOnClickListener(this);
		rootView.findViewById(R.id.llTimeLine).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.search:
			TCAgent.onEvent(this.getActivity(), "A01050000");
			// The search screen takes the user id through a static field, which is set just before
			// the activity starts.
			SearchResultActivity.userId = uid;
			i.setClass(getActivity(), SearchResultActivity.class);
			startActivity(i);
			break;
		case R.id.llToFocus:
			TCAgent.onEvent(this.getActivity(), "A03020703");
			// The current following flag picks which request to send. The flag itself flips only
			// when the server reply is accepted.
			if (user.getFollowing()) {
				unfollow(uid);
			} else {
				follow();
			}
			break;
		case R.id.llFriendShipsList1:
			TCAgent.onEvent(this.getActivity(), "A01080000");
			Intent intent3 = new Intent(this.getActivity(),
					FriendShipsActivity.class);

			intent3.putExtra("action", "toFocus");
			intent3.putExtra("uid", uid);
			intent3.putExtra("number", user.getFollowing_num());
			// Started from the host activity with request code 100, with the current following
			// count passed as number.
			this.getActivity().startActivityForResult(intent3, 100);

			break;
		case R.id.llFriendShipsList2:
			TCAgent.onEvent(this.getActivity(), "A01090000");
			Intent intent4 = new Intent(this.getActivity(),
					FriendShipsActivity.class);

			intent4.putExtra("action", "BeFocused");
			intent4.putExtra("uid", uid);
			intent4.putExtra("number", user.getFollowers_num());
			this.getActivity().startActivityForResult(intent4, 100);

			break;
		case R.id.llTimeLine:
			TCAgent.onEvent(this.getActivity(), "A01100000");
			Intent timeLine = new Intent(this.getActivity(),
					MyTimeLineActivity.class);
			timeLine.putExtra("from", HomeHeadFragment2.class.getSimpleName());
			timeLine.putExtra("user", user);
			startActivity(timeLine);
			break;
		}

	}

	/**
	 * Posts a create-friendship request for uid. A popup window is created up front so the reply
	 * handler can report the result through it.
	 */
	private void follow() {
		RequestParams params = new RequestParams();
		params.add("id", uid);
		final UpdatePopupWindow updateWindow = new UpdatePopupWindow(
				this.getActivity());

		HttpUtils.post(this.getActivity(),
				"/api2/friendships/create?fmt=json", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						SSFLog.i(TAG, responseString);
						BaseModel<FocusModel> user = JsonUtils.fromJson(
								responseString,
								new TypeToken<BaseModel<FocusModel>>() {
								});
						// State changes only when the reply parses, its code is "10000", and both
						// the result and its message are non-null. Any other reply leaves the user
						// untouched.
						if (user != null) {
							if ("10000".equals(user.getCode())) {
								FocusModel focusResult = user.getResult();
								if (focusResult == null
										|| focusResult.getMsg() == null) {

								} else {
									HomeHeadFragment2.this.user
											.setFollowing(true);

									updateFollowButton();

									// The follower count is bumped locally rather than refetched;
									// for example, 12 followers become 13.
									HomeHeadFragment2.this.user
											.setFollowers_num(HomeHeadFragment2.this.user
													.getFollowers_num() + 1);

									showFollowCounts(HomeHeadFragment2.this.user);

									// Signals HomeFragment through its static pendingAction; this
									// class's onResume reloads books only for the values 1 and 8.
									HomeFragment.pendingAction = 2;
									updateWindow.updateSuccessAutoDismiss(focusResult
											.getMsg());

								}
							} else {

								// With a code other than "10000", the popup is shown only when the
								// reply carries an error text.
								if (user.getError() != null) {

									updateWindow.updateFailed(user.getError());
								}
							}
						}

					}

				});
	}

	/**
	 * Mirror of follow for the destroy endpoint. It takes the id as a parameter; the click handler
	 * passes uid.
	 */
	public void unfollow(String userid) {
		RequestParams params = new RequestParams();
		params.add("id", userid);
		final UpdatePopupWindow updateWindow = new UpdatePopupWindow(
				this.getActivity());
		HttpUtils.post(this.getActivity(),
				"/api2/friendships/destroy?fmt=json", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						SSFLog.i(TAG, responseString);
						BaseModel<FocusModel> user = JsonUtils.fromJson(
								responseString,
								new TypeToken<BaseModel<FocusModel>>() {
								});
						if (user != null) {
							if ("10000".equals(user.getCode())) {
								FocusModel focusResult = user.getResult();
								if (focusResult == null
										|| focusResult.getMsg() == null) {

								} else {
									HomeHeadFragment2.this.user
											.setFollowing(false);
									HomeFragment.pendingAction = 2;
									updateFollowButton();
									// Decrements the local follower count; 0 becomes -1, which
									// showFollowCounts then displays as 0.
									HomeHeadFragment2.this.user
											.setFollowers_num(HomeHeadFragment2.this.user
													.getFollowers_num() - 1);

									showFollowCounts(HomeHeadFragment2.this.user);

									updateWindow.updateSuccessAutoDismiss(focusResult
											.getMsg());
								}
							} else {

								if (user.getError() != null) {
									updateWindow.updateFailed2(user.getError());
								}
							}
						}

					}

				});
	}

	private void updateFollowButton() {

		// Following and also a follower selects the first label, following alone selects the
		// second, and not following selects the third and shows the follow icon.
		if (user.getFollowing()) {
			rootView.findViewById(R.id.ivFocus).setVisibility(View.GONE);
			if (user.isFollower()) {
				focusView.setText("互相关注");

			} else {
				focusView.setText("已关注");
			}

		} else {
			focusView.setText("关注");
			rootView.findViewById(R.id.ivFocus).setVisibility(View.VISIBLE);
		}

	}

	private void bindUserInfo(UserModel user) {

		ImageView avatarView = (ImageView) rootView
				.findViewById(R.id.ivAvatar);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		imageLoader.displayImage(user.getHeadurl(), avatarView, avatarOptions);

		((TextView) rootView.findViewById(R.id.username)).setText(user
				.getUsername());

		TextView locationView = ((TextView) rootView
				.findViewById(R.id.location));
		String province = user.getProvince();
		String city = user.getCity();
		String district = user.getCounty();

		// showLocation fills the region text and stores it on user before the spacing and join
		// time below are appended, so the saved location excludes them.
		showLocation(province, city, district, locationView);

		locationView.append("    ");
		// The spacing is always appended, but the join time and its suffix are added only when the
		// creation time is non-empty.
		if (!TextUtils.isEmpty(user.getCreate_time())) {
			locationView.append(user.getCreate_time());
			locationView.append("入驻");
		}

		// These count views are looked up only here, so showFollowCounts works only after a user
		// has been bound once.
		followingNumView = ((TextView) rootView
				.findViewById(R.id.tvFollowingNum));
		followsNumView = ((TextView) rootView.findViewById(R.id.tvFollowsNum));
		timelineNumView = ((TextView) rootView.findViewById(R.id.tvTimeLineNum));
		timelineNumView.setText(String.valueOf(user.getTimeline_num()));

		showFollowCounts(user);

	}

	/**
	 * Negative follower counts are shown as 0 while the stored value stays as it is. The following
	 * count is written unchanged.
	 */
	private void showFollowCounts(UserModel user) {
		int follows = user.getFollowers_num();
		int following = user.getFollowing_num();

		if ((follows < 0)) {
			follows = 0;
		}

		if (following == 0) {
			following = 0;
		}
		followsNumView.setText(String.valueOf(follows));
		followingNumView.setText(String.valueOf(following));

	}

	/**
	 * Each code that is present is resolved through PlaceRepository, and the found names are
	 * joined with "-". On the viewer's own page, the matching codes and names are written to
	 * AppPrefs along the way. Finally, the resulting text is stored on the held user.
	 */
	private void showLocation(String province, String city, String district,
			TextView locationView) {
		StringBuffer sb = new StringBuffer();
		PlaceBean placeProvince = null;
		PlaceBean placeCity = null;

		PlaceBean placeDistrict = null;

		PlaceRepository pp = PlaceRepository.getInstance(getActivity());
		if (province != null) {
			placeProvince = pp.findPlace(province);
			if (placeProvince != null) {
				String name = placeProvince.getName();
				if (isSelf) {

					// 保存省的代码
					AppPrefs.putString(getActivity(), "province", province);
					// 保存省的名称
					AppPrefs.putString(getActivity(), "province_name", name);
				}
			} else {
				// An unknown province code clears both the saved code and the saved name for the
				// own page.
				if (isSelf) {
					AppPrefs.putString(getActivity(), "province", "");
					AppPrefs.putString(getActivity(), "province_name", null);
				}
			}

		}
		if (city != null) {
			placeCity = pp.findPlace(city);
			if (placeCity != null) {

				String name = placeCity.getName();

				// A city whose name is null or only one character long is treated as unknown: it
				// is dropped from the text, and its preferences are cleared.
				if ((name != null) && (name.length() > 1)) {
					if (isSelf) {

						AppPrefs.putString(getActivity(), "city", city);

						// The "no" preference becomes "no" when a usable city is found, "yes" when
						// the city is found with too short a name, and "no" again when the lookup
						// fails.
						AppPrefs.putString(getActivity(), "no", "no");
						AppPrefs.putString(getActivity(), "city_name", name);
					}

				} else {
					if (isSelf) {
						AppPrefs.putString(getActivity(), "city_name", null);
						AppPrefs.putString(getActivity(), "no", "yes");
						AppPrefs.putString(getActivity(), "city", "");
					}

					placeCity = null;

				}

			} else {
				if (isSelf) {

					AppPrefs.putString(getActivity(), "city", "");
					AppPrefs.putString(getActivity(), "city_name", null);

					AppPrefs.putString(getActivity(), "no", "no");
				}
			}

		}

		if (district != null) {
			// The district is looked up without any preference writes here; those happen after the
			// text is built.
			placeDistrict = pp.findPlace(district);

		}

		// the province is only shown when exactly one of city and district is known
		if ((placeProvince != null)
				&& (((placeCity == null) && (placeDistrict != null)) || ((placeCity != null) && (placeDistrict == null)))) {

			// Worked cases: province, city and district give City-District; province and city give
			// Province-City; province and district give Province-District; province alone leaves
			// the text empty, so the fallback label is shown.
			String name = placeProvince.getName();
			sb.append(name).append("-");

		}

		if (placeCity != null) {

			sb.append(placeCity.getName());
			if (placeDistrict != null) {
				sb.append("-");
			}

		}

		if (placeDistrict != null) {
			if (isSelf) {
				AppPrefs.putString(getActivity(), "district", district);
				AppPrefs.putString(getActivity(), "district_name",
						placeDistrict.getName());
			}
			sb.append(placeDistrict.getName());

		} else {
			if (isSelf) {
				AppPrefs.putString(getActivity(), "district", "");
				AppPrefs.putString(getActivity(), "district_name", "");
			}
		}

		// An empty buffer, meaning no usable city or district, shows the fixed not-set label
		// instead.
		if (sb.length() > 0) {

			locationView.setText(sb.toString());

		} else {
			locationView.setText("尚未设置地区");
		}

		// Writes to the held user field, not to the parameter passed into bindUserInfo.
		user.setLocation(locationView.getText().toString());

	}

	private void loadLoverBooks() {

		// The uid is appended to the query string as it is, with no encoding.
		String url = "/api2/bookroom/lover/list?fmt=json&uid=" + uid;
		HttpUtils.get(this.getActivity(), url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				SSFLog.i(TAG, responseString);
				BaseModel<LoverListBean> loverBeans = JsonUtils.fromJson(
						responseString,
						new TypeToken<BaseModel<LoverListBean>>() {
						});
				// Books are shown only when the reply parses and has code "10000". A non-null
				// result whose book list is null or empty hides the row.
				if (loverBeans != null) {
					if ("10000".equals(loverBeans.getCode())) {
						LoverListBean lovelists = loverBeans.getResult();
						// A "10000" reply with a null result leaves the row as it was.
						if (lovelists != null) {
							showBooks(lovelists.getBooks());
						}

					}
				}

			}

		});

	}

	private RecyclerView loverBooksView;

	private BookCoverAdapter loverBooksAdapter;

	@Override
	public void onAttach(final Activity context) {
		super.onAttach(context);
	}

	/**
	 * 显示相关书
	 * 
	 * @param books
	 */
	protected void showBooks(ArrayList<BookModel> books) {
		// Null or empty input hides the row and leaves the adapter's previous books in place.
		if (books == null || books.size() < 1) {
			loverBooksView.setVisibility(View.GONE);
		} else {
			loverBooksView.setVisibility(View.VISIBLE);
			loverBooksAdapter.setBooks(books);
			loverBooksAdapter.notifyDataSetChanged();
			// getChildCount counts laid-out item views, not adapter items. When more than three
			// are laid out, the row jumps back to the first cover after new data arrives.
			if (loverBooksView.getChildCount() > 3) {
				loverBooksView.scrollToPosition(0);
			}
		}
	}

	@Override
	public void onResume() {
		// Only the pending values 1 and 8 trigger a reload. The value is reset to -1 before
		// loading, so the next resume does not reload again.
		if ((HomeFragment.pendingAction == 1)
				|| (HomeFragment.pendingAction == 8)) {

			HomeFragment.pendingAction = -1;
			loadLoverBooks();

		}

		super.onResume();
	}

	@Override
	public void loadData() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(TAG, "requestCode:" + requestCode);
		SSFLog.i(TAG, "resultCode:" + resultCode);
		if (data != null) {
			// Only a non-null result with code 10020 changes any count. Every other result is just
			// logged.
			if (resultCode == 10020) {
				String action = data.getStringExtra("action");

				int number = data.getIntExtra("number", -1);

				SSFLog.i(TAG, "number:" + number);
				// With the action "toFocus", number replaces the following count. Any other action
				// adds number to it and clamps at zero; for example, 5 plus -7 gives 0.
				if ("toFocus".equals(action)) {

					user.setFollowing_num(number);

				} else {
					int fans = (user.getFollowing_num() + number) > 0 ? (user
							.getFollowing_num() + number) : 0;
					user.setFollowing_num(fans);

				}

				// Redraws both counts from the updated user, which requires that the count views
				// were already bound.
				showFollowCounts(user);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
