/*
 * Runs a keyword search for book rooms and shows the matches in a grid, fetching 15 more whenever
 * the user scrolls to the end. Typing fills and shows a panel of three search types. Picking one,
 * or pressing Enter, sets searchType and runs startSearch on a new thread. Worker threads fetch
 * over HTTP, store results in shared fields and post numbered messages that the handler built in
 * onCreate applies on the UI thread. The adapter holds the same results list after message 1, so
 * later pages appended by message 4 appear after a refresh, and tapping a cell opens
 * OthersHomeActivity2 with that room's uid.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.parse.SearchRoomParser;
import com.quarivio.client.shaishufang.parse.UserInfo;
import com.quarivio.client.shaishufang.util.INFO;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class SearchBookStoreActivity extends BaseActivity {
	
	
	
	View iconList;
	private TextView cancelButton;
	private EditText searchEdit;
	View searchDialog;
	View searchAllButton;
	View searchBookstoreButton;
	View searchNicknameButton;
	/**
	 * True while the search-type panel is on screen. It stops the show animation from replaying on
	 * each keystroke, and stops the hide animation from running when the panel is already gone.
	 */
	private boolean dialogShown = false;
	private Animation showAnimation;
	private Animation hideAnimation;
	
	private GridView gridView;
	SearchResultAdapter adapter;
	private TextView allNotice;
	private TextView roomNotice;
	private TextView userNotice;
	/**
	 * Rooms of the latest page that fetchPage got on a worker thread. Message 4 copies them into
	 * results on the UI thread.
	 */
	private ArrayList<UserInfo> pageResults;
	/**
	 * Latest text of the search box, set on every edit and trimmed before each request. The type
	 * buttons search with it.
	 */
	String keyword;
	/**
	 * Used as the query parameter name in the request URL: all, storename or username.
	 */
	String searchType = "all";

	private int firstVisible = 0;
	/**
	 * 1-based number of the last page requested. loadNextPage raises it before fetching and lowers
	 * it again when the fetch brings nothing.
	 */
	private int pageIndex = 1;
	int visibleCount = 0;
	/**
	 * Set before a next-page thread starts and cleared when that thread ends, so an idle scroll
	 * event cannot start a second fetch meanwhile.
	 */
	private boolean loadingMore = false;
	/**
	 * Set by message 5 when a page comes back empty. Scroll paging stays off until a new search or
	 * a type choice clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Full list shown in the grid. Each new first page replaces it, and each later page grows it.
	 */
	ArrayList<UserInfo> results = new ArrayList<UserInfo>();
	
	SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		allNotice = (TextView) findViewById(R.id.tv_search_all_notice);
		roomNotice = (TextView) findViewById(R.id.tv_search_room_notice);
		userNotice = (TextView) findViewById(R.id.tv_search_user_notice);
		
		// The favorite layout is reused here, so its top bar, bottom bar and tishi view are hidden
		// on this screen.
		findViewById(R.id.include_main_top).setVisibility(View.GONE);
		findViewById(R.id.bottom).setVisibility(View.GONE);
		findViewById(R.id.tishi).setVisibility(View.GONE);

		searchEdit = (EditText) findViewById(R.id.book_search_et);
		cancelButton = (TextView) findViewById(R.id.book_search_cancle);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(SearchBookStoreActivity.this, searchEdit);
				SearchBookStoreActivity.this.finish();
			}
		});

		final View clearButton = findViewById(R.id.ivClear);
		// The box starts empty, so the clear icon stays hidden until the first watcher sees text.
		clearButton.setVisibility(View.INVISIBLE);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text != null && text.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}

		});

		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					keyword = searchEdit.getText().toString();
					if (keyword != null && !"".equals(keyword)) {
						// Clearing dialogShown makes the next edit replay the panel's show
						// animation. Page 1 and a cleared noMoreData start the new search from
						// scratch.
						dialogShown = false;
						pageIndex = 1;
						KeyboardUtils.hideKeyboard(SearchBookStoreActivity.this, searchEdit);
						noMoreData = false;
						// 启动搜索
						new Thread(new Runnable() {
							@Override
							public void run() {
								startSearch();
							}
						}).start();
					} else {
						Toast.makeText(SearchBookStoreActivity.this, "请输入书房名和昵称", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the key event unconsumed, so the text box still handles
				// it as usual.
				return false;
			}
		});
		// A second watcher on the same box keeps keyword in step with the text and fills the
		// panel's three lines. For input abc, each format string gets abc as its argument and the
		// result is parsed as HTML, so markup in the string resources takes effect.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				String text = s.toString();
				keyword = text;
				if (text != null && text.length() > 0) {
					keyword = text;
					allNotice.setText(Html.fromHtml(String.format(Locale.getDefault(),
							getString(R.string.search_all_notice), text)));
					roomNotice.setText(Html.fromHtml(String.format(Locale.getDefault(),
							getString(R.string.search_room_notice), text)));
					userNotice.setText(Html.fromHtml(String.format(Locale.getDefault(),
							getString(R.string.search_user_notice), text)));
					searchDialog.setVisibility(View.VISIBLE);
					if (!dialogShown) {
						searchDialog.startAnimation(showAnimation);
					}
					dialogShown = true;
				} else {
					// With the box empty, the lines fall back to a fixed placeholder word. The
					// panel is then hidden, and the hide animation plays only if the panel was
					// showing.
					allNotice.setText(Html.fromHtml(String.format(Locale.getDefault(),
							getString(R.string.search_all_notice), "关键词")));
					roomNotice.setText(Html.fromHtml(String.format(Locale.getDefault(),
							getString(R.string.search_room_notice), "关键词")));
					userNotice.setText(Html.fromHtml(String.format(Locale.getDefault(),
							getString(R.string.search_user_notice), "关键词")));
					ImageView more = (ImageView) findViewById(R.id.set_buttonimg);
					more.setImageResource(R.mipmap.detilsetmore);
					if (dialogShown) {
						searchDialog.startAnimation(hideAnimation);
					}
					searchDialog.setVisibility(View.GONE);
					dialogShown = false;
				}
			}
		});
		searchEdit.setHint("搜索书房名/昵称");
		// The watchers above read these animations and searchDialog only when the text changes,
		// and by then onCreate has set them.
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.aaa);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.bbb);

		searchAllButton = findViewById(R.id.search_all);
		searchBookstoreButton = findViewById(R.id.search_bookstore);
		searchNicknameButton = findViewById(R.id.search_nickname);
		iconList = findViewById(R.id.book_search_icon_List);

		searchDialog = findViewById(R.id.book_search_dialog);
		searchDialog.setVisibility(View.GONE);
		iconList.setVisibility(View.GONE);
		
		adapter = new SearchResultAdapter(this);

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int firstItem = 0;
			int lastItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				firstItem = firstVisibleItem;
				visibleCount = visibleItemCount;
				// Index one past the last visible cell, which equals results.size() once the last
				// cell is on screen. Example: 15 results with cells 9 to 14 visible gives 9 + 6 =
				// 15.
				lastItem = firstVisibleItem + visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while the grid moves and resumes when it comes to rest.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					imageloader.resume();
					if (results != null && results.size() > 0) {
					}
					if (noMoreData) {
						return;
					}
					// Paging is tried only when the list holds at least one full page of 15, the
					// last cell is visible and no fetch is running.
					if (results.size() >= 15) {
						if (lastItem == results.size() && !loadingMore) {
							// Set here on the UI thread before the worker starts, so a second idle
							// event is turned away even before the worker runs.
							loadingMore = true;
							new Thread() {

								@Override
								public void run() {
									loadNextPage();
								}

							}.start();
						}
					}
				} else {
					imageloader.pause();
				}
			}
		});

		// Applies results on the UI thread. Code 1 shows a new first page, 2 shows an error toast,
		// 3 shows the empty state, 4 appends the next page, 5 stops paging and 6 only refreshes.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 1:
					searchDialog.setVisibility(View.GONE);
					// setItems keeps this very list reference, which later appends rely on.
					// setAdapter is called again so the grid rebinds from scratch.
					adapter.setItems(results);
					adapter.notifyDataSetChanged();
					gridView.setAdapter(adapter);
					break;
				case 2:
					// Case 2 has no break, so after the toast it also runs the case 3 steps: a
					// refresh, hiding the panel and setting up the empty view.
					Toast.makeText(SearchBookStoreActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
				case 3:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					searchDialog.setVisibility(View.GONE);
					// The empty view is looked up and attached once. After that, the grid shows it
					// by itself whenever the adapter count is 0.
					if (gridView.getEmptyView() == null) {
						View emptyView = findViewById(R.id.empty_view);
						ImageView iv = (ImageView) emptyView.findViewById(R.id.ivEmpty);
						iv.setImageResource(R.mipmap.empty_search);
						TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
						tvEmpty.setText("没有符合条件的结果");
						gridView.setEmptyView(emptyView);
					}
					break;
				case 4:
					// The page is appended to the same list the adapter holds since message 1, so
					// notifyDataSetChanged is enough.
					appendResults();
					adapter.notifyDataSetChanged();
					break;
				case 5:
					noMoreData = true;
					Toast.makeText(SearchBookStoreActivity.this,
							SearchBookStoreActivity.this.getString(R.string.nextpage_nodata),
							Toast.LENGTH_SHORT).show();
					break;
				case 6:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};

		bindTypeButtons();
	}

	/**
	 * Binds the three search-type choices in the panel. Each hides the keyboard and panel, resets
	 * the paging state, sets the hint and searchType, then searches with the current keyword on a
	 * new thread, or shows a toast if the keyword is empty.
	 */
	private void bindTypeButtons() {
		searchAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(SearchBookStoreActivity.this, searchEdit);
				searchDialog.startAnimation(hideAnimation);
				searchDialog.setVisibility(View.GONE);
				dialogShown = false;
				searchEdit.setHint("搜索书房名和昵称");
				searchType = "all";
				noMoreData = false;
				pageIndex = 1;
				loadingMore = false;
				if (keyword != null && !"".equals(keyword)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							startSearch();
						}
					}).start();
				} else {
					Toast.makeText(SearchBookStoreActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
				}
			}
		});
		searchBookstoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(SearchBookStoreActivity.this, searchEdit);
				searchDialog.startAnimation(hideAnimation);
				searchDialog.setVisibility(View.GONE);
				dialogShown = false;
				pageIndex = 1;
				noMoreData = false;
				loadingMore = false;
				searchEdit.setHint("搜索书房名");
				searchType = "storename";
				if (keyword != null && !"".equals(keyword)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							startSearch();
						}
					}).start();
				} else {
					Toast.makeText(SearchBookStoreActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
				}
			}
		});
		searchNicknameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(SearchBookStoreActivity.this, searchEdit);
				searchDialog.startAnimation(hideAnimation);
				searchDialog.setVisibility(View.GONE);
				dialogShown = false;
				pageIndex = 1;
				loadingMore = false;
				noMoreData = false;
				searchEdit.setHint("搜索昵称");
				searchType = "username";
				if (keyword != null && !"".equals(keyword)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							startSearch();
						}
					}).start();
				} else {
					Toast.makeText(SearchBookStoreActivity.this, "请输入关键词", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Runs on a worker thread. It checks the keyword, asks for page 1 of 15 for searchType and
	 * posts the outcome. results is replaced only when rooms come back, and is cleared otherwise
	 * so the grid shows the empty state.
	 */
	public void startSearch() {
		keyword = keyword.trim();
		String encoding = "utf-8";
		if (keyword.length() <= 0) {
			sendMessage(2, "请输入关键词");
			return;
		} else {
			String tmp = keyword;
			try {
				// If the encoding is refused, tmp keeps the raw keyword.
				tmp = URLEncoder.encode(keyword, encoding);
			} catch (UnsupportedEncodingException e) {
			}
			
			// This check comes after trimming, so only spaces inside the keyword are refused. " ab
			// " goes out as ab, while "a b" is refused.
			if(keyword.contains(" ")) {
				sendMessage(2, "请勿输入带有空格的字符");
				return;
			}
			
			String url = "http://bookroom.example:" + INFO.HOST_PORT + "/index.php/api2/bookroom/searchRoom?"
					+ searchType + "=" + tmp + "&page_index=1&page_size=15";

			SearchRoomParser searchRoomParser = new SearchRoomParser();
			Network.getNetwork(this).httpGetUpdate(url, searchRoomParser, this);
			// getError is checked before getRooms, so an error is shown even if rooms were parsed.
			ErrorInfo ee = searchRoomParser.getError();
			if (ee != null) {
				sendMessage(2, ee.getMessage());
				return;
			} else if (searchRoomParser.getRooms().size() > 0) {
				// results is replaced here on the worker thread, and message 1 then hands this
				// same list to the adapter.
				results = searchRoomParser.getRooms();
				sendMessage(1, null);
				firstVisible = 0;
				pageIndex = 1;
				onResultsChanged();
			} else {
				results.clear();
				// Case 3 ignores this text, because the empty view set up in the handler shows its
				// own notice.
				sendMessage(3, getString(R.string.cannotfindroom));
				return;
			}
		}
	}

	private void loadNextPage() {
		// Example: after page 1, pageIndex becomes 2. If page 2 is empty or fails, it drops back
		// to 1, so the next attempt asks for page 2 again.
		pageIndex++;
		boolean hasmoredata = fetchPage();
		if (hasmoredata) {
			onResultsChanged();
			// Message 4 adds the page rooms to results on the UI thread, where the adapter reads
			// them.
			sendMessage(4, "");
			loadingMore = false;
		} else {
			pageIndex--;
			loadingMore = false;
		}
	}

	/**
	 * Returns true only when the page has at least one room. An error is shown as a toast alone, so
	 * the next scroll asks for the page again. Any null or empty result sends message 5, which
	 * stops further paging.
	 */
	boolean fetchPage() {
		keyword = keyword.trim();
		String encoding = "utf-8";
		String tmp = keyword;
		try {
			tmp = URLEncoder.encode(keyword, encoding);
		} catch (UnsupportedEncodingException e) {

		}
		// Built like the page 1 URL in startSearch, but with the current pageIndex as the page
		// number.
		String url = "http://bookroom.example:" + INFO.HOST_PORT + "/index.php/api2/bookroom/searchRoom?" + searchType + "=" + tmp
				+ "&page_index=" + pageIndex + "&page_size=15";

		SearchRoomParser searchRoomParser = new SearchRoomParser();
		Network.getNetwork(this).httpGetUpdate(url, searchRoomParser, this);
		ErrorInfo ee = searchRoomParser.getError();
		if (ee != null) {
			sendMessage(2, ee.getMessage());
			return false;
		}
		if (searchRoomParser.getRooms()==null) {
			sendMessage(5, null);
			return false;
		}
		pageResults = searchRoomParser.getRooms();
		if (pageResults == null) {
			sendMessage(5, null);
			return false;
		}
		if (pageResults.size() <= 0) {
			sendMessage(5, null);
			return false;
		}
		return true;
	}

	/**
	 * Called from message 4 on the UI thread. It adds pageResults, in order, to the end of
	 * results, the list the adapter shows.
	 */
	private void appendResults() {
		for (int i = 0; i < pageResults.size(); i++) {
			if (results != null) {
				results.add(pageResults.get(i));
			}
		}
	}
	/**
	 * Called on the worker thread after each search or page that brings rooms. It has no body
	 * here.
	 */
	public void onResultsChanged() {
	}

	/**
	 * 搜索结果适配器，用于将书房显示为一个个网格条目
	 */
	class SearchResultAdapter extends BaseAdapter {

		/**
		 * After message 1 this is the very list held in results, so rooms appended to results show
		 * up after notifyDataSetChanged.
		 */
		private ArrayList<UserInfo> items;

		@Override
		public Object getItem(int position) {

			return getResult(position);
		}

		/**
		 * A null list is ignored, and the previous items stay in place.
		 */
		public void setItems(ArrayList<UserInfo> items) {
			if (items != null) {
				this.items = items;
			}
		}

		/**
		 * Shows the default cover while loading, for an empty URL and on failure. Images are
		 * cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per pixel.
		 */
		protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.book_default_corver).showImageForEmptyUri(R.mipmap.book_default_corver)
				.showImageOnFail(R.mipmap.book_default_corver)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		/**
		 * 初始化适配器，需要一个上下文
		 * 
		 * @param context
		 */
		public SearchResultAdapter(final Context context) {
			this.inflater = LayoutInflater.from(context);
			// One listener serves every cell. The cell's position tag picks the room, and index 0
			// is used when no Integer tag is set. It reads results, which is the same list as
			// items after message 1.
			itemClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = 0;
					Object pos = v.getTag(R.string.position_tag);
					if (pos instanceof Integer) {
						index = (Integer) pos;
					}
					Intent intent = new Intent(SearchBookStoreActivity.this, OthersHomeActivity2.class);
					intent.putExtra("shaishufang.uid", results.get(index).getUid());
					startActivity(intent);
				}
			};
		}

		/**
		 * 返回结果数量以确定GridView中的条目数量
		 */
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		/**
		 * Returns null when the list is missing or empty. Any other out-of-range index throws from
		 * ArrayList.get.
		 */
		public UserInfo getResult(final int index) {
			if (items != null && items.size() > 0) {
				return items.get(index);
			} else {
				return null;
			}
		}

		/**
		 * 对于本适配器不做项目id用途
		 */
		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * 复用convertView，用ViewHolder缓存子视图，并记录位置供点击时使用
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();

				view = this.inflater.inflate(R.layout.myclass_item, parent, false);
				holder.coverImage = (ImageView) view.findViewById(R.id.picim);
				holder.titleView = (TextView) view.findViewById(R.id.picname);

				holder.rootView = view;

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (getResult(position) != null) {
				imageloader.displayImage(getResult(position).getImageUrl(), holder.coverImage, displayOptions);
				holder.titleView.setText(getResult(position).getName());
			}
			view.setOnClickListener(itemClickListener);
			// The holder sits in the view's plain tag and the position in the keyed tag, so both
			// travel with a recycled view without overwriting each other.
			view.setTag(R.string.position_tag, position);
			return view;
		}

		View.OnClickListener itemClickListener;

		private LayoutInflater inflater;

		class ViewHolder {
			View rootView;
			ImageView coverImage;
			TextView titleView;
		}
	}
}
