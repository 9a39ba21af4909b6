/*
 * Shows the user's list of followed users, with search, paging, avatar loading and an unfollow
 * action on each row. Each change to the search text reruns the first-page query; a non-empty
 * result replaces the shared users list and rebinds the adapter. Scrolling the last row into view
 * at rest requests the next page and appends it to that same list. When scrolling stops, two
 * background threads lock the list: one fills avatars near the visible rows and one clears avatars
 * far from them. Unfollowing removes a row by position once the server status matches the un_focus
 * string.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.FocusApi;
import com.quarivio.client.shaishufang.api.UserListApi;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.FriendshipRequest;
import com.quarivio.client.shaishufang.parse.UserInfo;
import com.quarivio.client.shaishufang.parse.UserListResult;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class MyFocusActivity extends BaseActivity {
	private UserListResult userListApi;
	private View backButton;
	private ListView focusList;
	private FocusAdapter adapter;
	/**
	 * Holds the rows of the most recent next-page response before they are appended to users.
	 */
	private ArrayList<UserInfo> newUsers = new ArrayList<UserInfo>();
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	/**
	 * firstVisible and visibleCount are written by the scroll listener on the UI thread and read
	 * by loadAvatars and the background image threads.
	 */
	private int firstVisible = 0;
	private int visibleCount = 0;
	/**
	 * 1-based page of the latest request: raised before a next-page fetch, lowered again if that
	 * fetch fails, and set back to the requested page by each search.
	 */
	private int page = 1;
	/**
	 * True while an unfollow request is in flight, so further delete clicks are ignored until a
	 * callback clears it.
	 */
	private boolean unfocusing = false;
	private boolean searchEnabled = true;
	private boolean noMore = false;
	/**
	 * Set when a next-page request starts, so repeated idle scroll events at the bottom do not
	 * send duplicate requests.
	 */
	private boolean loadingMore = false;

	private ProgressBar topProgress;
	private EditText searchEdit;
	private ImageView clearSearchIcon;
	private View searchView;
	/**
	 * The same keyword drives the first page and every later page, so paging continues the current
	 * search.
	 */
	private String keyword = "";
	private View focusListContainer;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_focus);
		topProgress = (ProgressBar) findViewById(R.id.topbar_progress);
		// The progress bar stays visible until the first query returns.
		topProgress.setVisibility(View.VISIBLE);
		TextView centerText = (TextView) findViewById(R.id.center_text);
		centerText.setText(getString(R.string.all_focus));
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		clearSearchIcon = (ImageView) findViewById(R.id.focus_search_close_icon);
		clearSearchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				clearSearchIcon.setVisibility(View.GONE);
			}
		});

		initSearchView();
		adapter = new FocusAdapter(MyFocusActivity.this);
		emptyView = findViewById(R.id.focusNoneView);
		// The first fetch uses an empty keyword, page 1 and 20 rows; the adapter is attached to
		// the list only once that response has rows.
		searchUsers(keyword, 1, 20);
	}

	private void initSearchView() {
		searchView = findViewById(R.id.focus_search);
		searchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Show the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, 0);
				// Show the cursor in the input.
				searchEdit.setCursorVisible(true);
				// Returning false leaves the touch unconsumed, so the view's normal touch handling
				// still runs.
				return false;
			}
		});
		searchEdit = (EditText) findViewById(R.id.focus_search_et);
		// The cursor stays hidden until the user touches the search box or the field.
		searchEdit.setCursorVisible(false);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchEdit.setCursorVisible(true);
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// When searchEnabled is false, exactly one text change is skipped, and the flag is
				// then re-armed for the next change.
				if (searchEnabled) {
					keyword = editable.toString();
					if (keyword != null) {
						topProgress.setVisibility(View.VISIBLE);
						clearSearchIcon.setVisibility(View.VISIBLE);
						searchUsers(keyword, 1, 20);
					} else {
						clearSearchIcon.setVisibility(View.GONE);
					}
				} else {
					searchEnabled = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		focusListContainer = findViewById(R.id.focusListView);
		focusList = (ListView) findViewById(R.id.focusList);
		focusList.setCacheColorHint(Color.TRANSPARENT);
		focusList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// scrollEnd is one past the last visible row; for example, first row 10 with 8 rows
			// visible gives 18.
			int scrollStart = 0;
			int scrollEnd = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollStart = firstVisibleItem;
				visibleCount = visibleItemCount;
				scrollEnd = firstVisibleItem + visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image work and paging run only once the list comes to rest, not on every scroll
				// frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (users != null && users.size() > 0) {
						// Loading and recycling run on two separate threads over the same shared
						// list, one at a time. Both use a margin of 3 rows around the visible
						// window, so their ranges do not overlap for the same window.
						final ArrayList<UserInfo> list = users;
						new Thread() {
							@Override
							public void run() {
								synchronized (list) {
									loadVisibleImages(list, scrollStart, visibleCount);
								}
							}
						}.start();
						new Thread() {
							@Override
							public void run() {
								synchronized (list) {
									recycleBitmaps(list, scrollStart, visibleCount);
								}
							}
						}.start();
					}
					if (!noMore) {
						// Another page is requested only when at least 15 rows are loaded and the
						// last row is on screen; for example, 20 rows with first row 12 and 8
						// visible gives scrollEnd 20, and page goes from 1 to 2.
						if ((users.size() >= 15) && (scrollEnd == users.size())) {
							if (!loadingMore) {
								loadingMore = true;
								page += 1;
								topProgress.setVisibility(View.VISIBLE);
								loadNextPage(keyword, page, 20);
							}
						}
					}
				}
			}
		});
	}

	private void searchUsers(String key, final int currentPage, final int limit) {
		// Each request gets a fresh result object. It is handed to the API call and read back in
		// onSuccess, and the response argument is not used.
		final UserListResult userListApi = new UserListResult();
		UserListApi.getInstance().getFocusList(key, currentPage, limit, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				topProgress.setVisibility(View.GONE);
				page = currentPage;
				loadingMore = false;

				// A non-empty result replaces users and rebinds the adapter; an empty one shows
				// the empty view and leaves users unchanged.
				if ((userListApi.getUsers() != null) && (userListApi.getUsers().size() > 0)) {
					users = userListApi.getUsers();
					focusList.setAdapter(adapter);
					adapter.setItems(users);
					adapter.notifyDataSetChanged();
					loadAvatars();
					focusListContainer.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					focusListContainer.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// A non-empty total is appended to the title in parentheses, for example "(42)".
				if ((userListApi.getTotal() != null) && (!("").equals(userListApi.getTotal()))) {
					TextView centerText = (TextView) findViewById(R.id.center_text);
					centerText.setText(getString(R.string.all_focus) + "(" + userListApi.getTotal() + ")");
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				Toast.makeText(MyFocusActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				topProgress.setVisibility(View.GONE);
			}
		}, userListApi);
	}

	private void loadNextPage(String key, int next, int pageSize) {
		final UserListResult userListApi = new UserListResult();
		UserListApi.getInstance().getFocusList(key, next, pageSize, new ResponseCallback() {
			@Override
			public void onSuccess(ApiResponse response) {
				topProgress.setVisibility(View.GONE);

				if ((userListApi.getUsers() != null) && (userListApi.getUsers().size() > 0)) {
					newUsers = userListApi.getUsers();
					// Rows are appended to users in place, and the adapter holds that same list
					// reference, so the refresh below shows them.
					for (int i = 0; i < newUsers.size(); i++) {
						if (users != null)
							users.add(newUsers.get(i));
					}
					loadingMore = false;
					loadAvatars();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(MyFocusActivity.this, "\u6ca1\u6709\u4e0b\u4e00\u9875", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				// Rolling page back means the next attempt asks for the same page again.
				page -= 1;
				loadingMore = false;
				Toast.makeText(MyFocusActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				topProgress.setVisibility(View.GONE);
			}
		}, userListApi);
	}

	public void loadAvatars() {
		// Because the list size is passed as the visible count, rows load from firstVisible minus
		// 3 to the end of the list; for example, firstVisible 4 with 40 rows loads rows 1 to 39.
		final ArrayList<UserInfo> list = users;
		new Thread() {
			@Override
			public void run() {
				if (list != null && list.size() > 0) {
					synchronized (list) {
						loadVisibleImages(list, firstVisible, list.size());
					}
				}
			}
		}.start();

	}

	/**
	 * The range runs from first minus 3, clamped at 0, up to first plus visible plus 3, capped at
	 * the list size; for example, first 5, visible 8 and 30 rows gives rows 2 to 15.
	 */
	public void loadVisibleImages(ArrayList<UserInfo> items, int first, int visible) {
		int initIndex = first - 3;
		if (initIndex < 0) {
			initIndex = 0;
		}
		int lastVisible = items.size();

		int lastIndex = first + visible + 3;
		if (lastIndex <= lastVisible) {
			lastVisible = lastIndex;
		}
		for (int i = initIndex; i < lastVisible; i++) {
			if (i < items.size()) {
				UserInfo user = items.get(i);
				String avatarUrl = user.getAvatarUrl();
				if (avatarUrl == null || ("").equals(avatarUrl)) {
					avatarUrl = "http://shaishufang.com/assets/books/none.png";
				}
				// An avatar is fetched only when the row has none, so repeated calls skip rows
				// that are already filled; the fetch runs on the calling background thread.
				if (user.getAvatar() == null) {
					if (avatarUrl != null) {
						user.setAvatar(getPicture(avatarUrl, 0));
					}
				}
				// A refresh is posted to the UI thread for each row in range, so rows update as
				// their avatars arrive.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * Clears avatars before first minus 3 and from first plus visible plus 3 onward; for example,
	 * first 5, visible 8 and 30 rows clears rows 0 and 1 and rows 16 to 29.
	 */
	public void recycleBitmaps(ArrayList<UserInfo> items, int first, int visible) {
		int size = items.size();
		int start = first - 3;
		int end = first + visible + 3;
		if (start > 0) {
			for (int i = 0; i < start; i++) {
				if (i < items.size()) {
					UserInfo user = items.get(i);
					if (user.getAvatar() != null) {
						user.setAvatar(null);
					}
				}
			}
		}
		if (size > end) {
			for (int i = end; i < size; i++) {
				if (i < items.size()) {
					UserInfo user = items.get(i);
					if (user.getAvatar() != null) {
						user.setAvatar(null);
					}
				}
			}
		}
	}

	/**
	 * Works on the list passed to setItems by reference, so changes made to users show up after
	 * notifyDataSetChanged.
	 */
	private class FocusAdapter extends BaseAdapter {
		private ArrayList<UserInfo> items;
		private LayoutInflater inflater;

		public FocusAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * A null list is ignored, and the previous items are kept.
		 */
		public void setItems(ArrayList<UserInfo> items) {
			if (items != null) {
				this.items = items;
			}
		}

		public int getCount() {
			return ((items != null) ? items.size() : 0);
		}

		public Object getItem(int position) {
			return getUser(position);
		}

		public UserInfo getUser(int position) {
			return ((items != null) ? items.get(position) : null);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call rather than reusing convertView.
			final View view = inflater.inflate(R.layout.focus_user_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView name = (TextView) view.findViewById(R.id.name);
			ImageView delete = (ImageView) view.findViewById(R.id.more);
			// The avatar is null when it has not been loaded yet or has been cleared by
			// recycleBitmaps, and the icon is then left empty.
			icon.setImageBitmap(getUser(position).getAvatar());
			name.setText(getUser(position).getName());
			final String userId = getUser(position).getId();
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!unfocusing) {
						unfocusing = true;
						unfocusUser(userId, position);
					}
				}
			});
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyFocusActivity.this, MyStatusActivity.class);
					// Passes the row's user id under this extra key to the status screen.
					intent.putExtra("shangshufang.user.id", userId);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	private FriendshipRequest unfocusParser;

	/**
	 * position is the row index captured when the row was bound, and it is used to remove that row
	 * once the unfollow succeeds.
	 */
	public void unfocusUser(String userId, final int position) {
		unfocusParser = new FriendshipRequest();
		FocusApi.getInstance().unfocus(userId, new ResponseCallback() {
			public void onSuccess(ApiResponse response) {
				topProgress.setVisibility(View.GONE);
				// Success is judged by the parsed status text equalling the localized un_focus
				// string; any other status shows the server message or a generic failure text.
				if (getString(R.string.un_focus).equals(unfocusParser.getStatus())) {
					unfocusing = false;
					users.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyFocusActivity.this, getString(R.string.un_focus), Toast.LENGTH_LONG).show();
				} else {
					unfocusing = false;
					if (unfocusParser.getMessage() != null && !("").equals(unfocusParser.getMessage())) {
						Toast.makeText(MyFocusActivity.this, unfocusParser.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MyFocusActivity.this, getString(R.string.un_focus_fail), Toast.LENGTH_LONG).show();
					}
				}
			}

			public void onFailure(String errorMessage) {
				unfocusing = false;
				Toast.makeText(MyFocusActivity.this, errorMessage, Toast.LENGTH_LONG).show();
				topProgress.setVisibility(View.GONE);
			}
		}, unfocusParser);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page-timing analytics start here and are paired with the end event in onPause.
		TCAgent.onPageStart(MyFocusActivity.this, TalkingDataConstants.MyFocusActivity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(MyFocusActivity.this, TalkingDataConstants.MyFocusActivity);
	}
}
