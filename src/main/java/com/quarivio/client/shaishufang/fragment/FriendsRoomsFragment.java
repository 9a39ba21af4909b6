/*
 * Shows a paged grid of bookrooms fetched from a remote API. The rooms come either from a chosen
 * region or, in friend mode, from the user's friends, with pull-to-refresh and load-more on
 * scroll. Network calls run on plain background threads (loadData, loadNextPage, fetchPage,
 * loadSinaPartners) and report back by posting numbered messages through sendMessage to a
 * main-thread Handler, which updates the grid, toasts and visibility. The region comes from stored
 * preferences and is narrowed by one of two snapping SeekBars, which set currentCityCode and
 * pageLimit and then reload. Three linked WheelViews instead open DistrictBookListActivity for a
 * picked region. onCreateView, through initViews, must run before lazyLoad, onUserVisible or any
 * message, because these use swipeRefresh, the handler and rootView.
 */
package com.quarivio.client.shaishufang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.BindThirtyPartyWithOAuthActivity;
import com.quarivio.client.shaishufang.DistrictBookListActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity2;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.parse.PartnerParser;
import com.quarivio.client.shaishufang.parse.BookroomParser;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.ArrayWheelAdapter;
import com.quarivio.client.shaishufang.view.OnWheelChangedListener;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.view.WheelView;
import com.quarivio.client.shaishufang.vo.Region;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Bookroom;
import com.quarivio.client.shaishufang.vo.Partner;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnCheckedChangeListener itself so the two radio buttons for all rooms and friends'
 * rooms report straight to onCheckedChanged.
 */
public class FriendsRoomsFragment extends BaseFragment implements OnCheckedChangeListener {
	/**
	 * Static, so it is shared by every instance; initViews resets it to false.
	 */
	public static boolean pendingRefresh = false;
	private WheelView countryWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private View wheelContainer, submitWheelBg;
	private ArrayList<Region> countryList;
	private ArrayList<Region> cityList;
	private ArrayList<Region> districtList;
	private TextView districtAreaText;
	/**
	 * Codes and names for district, city and province are read from preferences in
	 * initDistrictSelection; the chosen slider stop copies one of these codes into
	 * currentCityCode.
	 */
	private String districtCode;
	private String districtName;
	private TextView cityText;
	private String cityCode;
	private String cityName;
	private String provinceName;
	private TextView provinceText;
	private String provinceCode;
	private TextView directAreaText;
	private TextView directProvinceText;
	private SeekBar directSeekBar;
	private SwipeRefreshLayout swipeRefresh;
	private GridView bookGrid;
	private BookroomParser bookParser;
	/**
	 * Holds the last page fetched by fetchPage on a worker thread until message 4 makes the
	 * handler append it to bookList on the main thread.
	 */
	private ArrayList<Bookroom> nextPageBooks;
	private PartnerParser partnerParser;
	private Handler handler;
	/**
	 * True when the sina account is bound but has no friend rooms; it picks the notice text and
	 * hides the bind button.
	 */
	private boolean noSinaFriendBook = false;
	/**
	 * Upper bound on grid size for paging outside friend mode: 1500 at the nationwide stop and 500
	 * at the narrower stops, set by the slider listeners. loadNextPage keeps paging only while the
	 * adapter holds at most this many rooms.
	 */
	private int pageLimit = 1500;

	private View rootView;

	private RadioButton leftRadio;
	private RadioButton rightRadio;
	private View gridContainer, distanceBarBg, distanceBarDirectlyBg;
	private View sinaNotice;
	private View bindSina;
	private SeekBar distanceSeekBar;
	private View changeDistanceView;
	private View wheelBg;
	private Animation menuInAnim;
	private Animation menuOutAnim;
	private View changeDistanceButton;
	private View cancelWheelBg;
	/**
	 * True while the region wheels are shown; it keeps the change button from reopening them and
	 * makes taps on grid covers do nothing.
	 */
	private boolean wheelOpen;

	private final float scrollRatio = 0.05f;
	/**
	 * Slider stop as a level: 0 district, 1 city, 2 province, 3 nationwide. syncWheelsToSelection
	 * uses it to decide how many wheels to preselect.
	 */
	private int distanceLevel;
	private boolean allRegions;
	/**
	 * Page number of the last loaded page, starting at 1; loadData resets it to 1 and loadNextPage
	 * advances it.
	 */
	private int pageIndex;
	private String apiBaseUrl;
	/**
	 * The page size of 15 is also the threshold in the scroll listener: fewer than 15 rooms means
	 * the first page was not full, so no further page is requested.
	 */
	private String pageSizeParam;
	/**
	 * The list the grid shows. After message 1 the adapter holds this same object, so appending to
	 * it and notifying is enough to show more rooms, and cover clicks index into it directly.
	 */
	ArrayList<Bookroom> bookList;
	int visibleItemCount;
	/**
	 * Set on the main thread before a next-page thread starts and cleared by loadNextPage when it
	 * finishes, so scrolling starts only one page request at a time.
	 */
	private boolean loadingMore;
	private int firstVisibleItem;
	/**
	 * Region id sent as cityid: "all" for nationwide, otherwise one of provinceCode, cityCode or
	 * districtCode, depending on the slider stop.
	 */
	private String currentCityCode;
	private boolean loading;
	/**
	 * Set when a page came back empty; it blocks further scroll paging until loadData clears it.
	 */
	private boolean noMoreData;
	/**
	 * Fallback id used by the wheel submit handler when no wheel level has a code.
	 */
	private final String allCode;
	private HashMap<Integer, String> tabTitles;
	BookGridAdapter bookAdapter;

	DisplayImageOptions displayOptions;
	ImageLoader imageLoader2;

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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	public FriendsRoomsFragment() {
		wheelOpen = false;
		distanceLevel = 0;
		allRegions = false;
		pageIndex = 1;
		// Base of every bookroom request; loadData and fetchPage append index?, cityid,
		// page_index, the page size and fmt=xml.
		apiBaseUrl = "http://api.example/index.php/api2/bookrooms/";
		pageSizeParam = "&page_size=15";
		bookList = new ArrayList<Bookroom>();
		visibleItemCount = 0;
		loadingMore = false;
		firstVisibleItem = 0;
		currentCityCode = "";
		loading = false;
		noMoreData = false;
		allCode = "all";

		// Titles keyed by tab position: 0 for all rooms, 1 for friends' rooms.
		tabTitles = new HashMap<Integer, String>() {
			{
				put(0, "全部书房");
				put(1, "好友书房");
			}

		};

		// Each cover falls back to the default cover drawable while loading, for a missing URL and
		// on failure. Images are cached in memory and on disk and decoded as RGB_565, which uses
		// two bytes per pixel instead of four.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.book_default_corver)
				.showImageForEmptyUri(R.mipmap.book_default_corver)
				.showImageOnFail(R.mipmap.book_default_corver)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader2 = ImageLoader.getInstance();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_friends_rooms, container, false);

		initViews();

		return rootView;
	}

	/**
	 * 1、swipeRefresh，2、RadioButton，3、初始化两个滑动条，4、初始化三个wheel，5、GridView
	 */
	@SuppressLint("InlinedApi")
	private void initViews() {
		// 1、swipeRefresh
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		// Above Ice Cream Sandwich the refresh spinner cycles four holo colors; otherwise it uses
		// the app's single green color.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
					android.R.color.holo_red_light, android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
		} else {
			swipeRefresh.setColorSchemeResources(R.color.toolbar_bg_green);
		}

		// Pull-to-refresh first rereads the stored region, which ends reset to nationwide. It then
		// reloads page 1 on a new thread, because loadData does blocking network I/O.
		swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				initDistrictSelection();
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadData();
					}
				}).start();
			}
		});
		pendingRefresh = false;
		// 2、RadioButton
		leftRadio = (RadioButton) rootView.findViewById(R.id.rbLeft);
		rightRadio = (RadioButton) rootView.findViewById(R.id.rbRight);
		leftRadio.setOnCheckedChangeListener(this);
		rightRadio.setOnCheckedChangeListener(this);

		// 3、初始化两个滑动条
		initDistrictSelection();

		// 4、初始化三个wheel
		initWheels();

		// 5、GridView
		bookAdapter = new BookGridAdapter(getActivity());
		bookGrid = (GridView) rootView.findViewById(R.id.pullGridview);
		// Pauses image loading while the grid moves and, once it settles, requests the next page
		// when the last row is in view. Example: with 15 rooms, firstVisibleItem 9 and 6 visible,
		// lastVisible is 15, which equals bookList.size(), so page 2 is fetched. With 14 rooms the
		// size check stops it, because the first page was not full.
		bookGrid.setOnScrollListener(new OnScrollListener() {
			int firstVisible = 0;
			int lastVisible = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				FriendsRoomsFragment.this.visibleItemCount = visibleItemCount;
				// lastVisible is one past the final visible index, so it equals the list size
				// exactly when the last room is on screen.
				lastVisible = firstVisibleItem + visibleItemCount;
				FriendsRoomsFragment.this.firstVisibleItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) { 
					imageLoader2.pause();
				} else {
					imageLoader2.resume();
					if (!noMoreData && bookList.size() >= 15) {
						if (lastVisible == bookList.size()) {
							if (!loadingMore) {
								// loadingMore is set here on the main thread before the thread
								// starts, so a second idle event during the request does not start
								// another one.
								loadingMore = true;
								swipeRefresh.setRefreshing(true);
								new Thread() {
									public void run() {
										loadNextPage();
									}
								}.start();
							}
						}
					}
				}
			}
		});


		// Created in initViews, which runs from onCreateView, so it handles messages on the main
		// thread and turns worker results into UI changes. Codes: 1 first page ready, 2 and 3
		// error text, 4 append a page, 5 no more pages, 6 redraw, 9 sina notice, 10 sina partner
		// state.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message ends the spinner started by the request that posted it.
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);
				}
				switch (msg.what) {
				case 1:
					// In friend mode the region controls are hidden while the grid stays, because
					// setContentVisible hides the grid only when friendMode is 0.
					// setContentVisible(false) also empties the adapter's old list before the new
					// list is set.
					if (friendMode == 1) {
						setContentVisible(false);
					} else {
						setContentVisible(true);
					}
					bookAdapter.setBooks(bookList);
					bookAdapter.notifyDataSetChanged();
					bookGrid.setAdapter(bookAdapter);
					break;
				case 2:
					Toast.makeText(getActivity(), (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					setContentVisible(true);
				case 3:
					Toast.makeText(getActivity(), (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					setContentVisible(true);
					break;
				// Page from fetchPage: bookList already belongs to the adapter, so adding to it
				// and notifying shows the new rooms below the old ones.
				case 4:
					appendPendingBooks();
					bookAdapter.notifyDataSetChanged();
					break;
				// Posted by fetchPage for an empty page and by loadNextPage when the limit is
				// passed; the same test as in loadNextPage tells the two apart. Example: with
				// pageLimit 500, outside friend mode and with 510 rooms, the test fails, so a
				// popup appears and noMoreData stays false. With 40 rooms the test passes, so the
				// end-of-list toast shows and paging stops.
				case 5:
					if ((bookAdapter == null || bookAdapter.getCount() <= pageLimit) || friendMode == 1) {
						noMoreData = true;
						Toast.makeText(
								getActivity(),
								getString(R.string.nextpage_nodata),
								Toast.LENGTH_SHORT).show();
					} else {
						new UpdatePopupWindow(getActivity()).updateFailed2("无法查看更多书房了~");
						noMoreData = false;
					}
					break;
				case 6:
					bookAdapter.notifyDataSetChanged();
					break;
				// Shows the sina notice image and text in place of the content, choosing the text
				// by noSinaFriendBook.
				case 9:
					setContentVisible(false);
					rootView.findViewById(R.id.sina_img).setVisibility(
							View.VISIBLE);
					if (noSinaFriendBook) {
						TextView tv = (TextView) rootView.findViewById(R.id.sina_notice_text);
						tv.setText(R.string.no_sina_friend_book);
					} else {
						TextView tv = (TextView) rootView.findViewById(R.id.sina_notice_text);
						tv.setText(R.string.not_bind_sina);
					}
					break;
				// Looks for the sina entry among the partners from loadSinaPartners: bind state
				// "0" shows the not-bound text, and "1" shows the bound-but-no-friend-rooms text.
				// Both branches call setContentVisible(false) first, which looks up sinaNotice and
				// bindSina if they are not yet found, so the null checks below matter for other
				// bind states.
				case 10:
					for (int i = 0; i < partnerParser.getPartners().size(); i++) {
						Partner partner = partnerParser.getPartners().get(i);
						if ("sina".equals(partner.getPlatform())) {
							if ("0".equals(partner.getBindState())) {
								noSinaFriendBook = false;
								setContentVisible(false);
								TextView tv = (TextView) rootView.findViewById(R.id.sina_notice_text);
								tv.setText(R.string.not_bind_sina);
								rootView.findViewById(R.id.sina_img)
										.setVisibility(View.VISIBLE);
							} else if ("1".equals(partner.getBindState())) {
								noSinaFriendBook = true;
								setContentVisible(false);
								rootView.findViewById(R.id.sina_img)
										.setVisibility(View.VISIBLE);
								TextView tv = (TextView) rootView.findViewById(R.id.sina_notice_text);
								tv.setText(R.string.no_sina_friend_book);
							}
							if (sinaNotice != null) {
								if (sinaNotice.getVisibility() == View.GONE) {
									sinaNotice.setVisibility(View.VISIBLE);
								}
							}
							// The bind button shows only when the account is not bound; its click
							// handler was attached in setContentVisible.
							if (bindSina != null) {
								if (noSinaFriendBook) {
									bindSina.setVisibility(View.GONE);
								} else {
									bindSina.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					break;
				default:
					break;
				}
			};
		};
	}

	// Load from the first page
	public void loadData() {
		// Clearing noMoreData lets scroll paging resume for the new list.
		noMoreData = false;
		loading = true;
		String url;
		// In friend mode cityid is fixed to all and friend=true is added, so the region slider has
		// no effect there; otherwise cityid is currentCityCode.
		if (friendMode == 1) {
			url = apiBaseUrl + "index?"
				+ "cityid=all&page_index=1&" + pageSizeParam + "&fmt=xml&friend=true";
		} else {
			url = apiBaseUrl + "index?" + "cityid=" + currentCityCode
					+ "&page_index=1&" + pageSizeParam + "&fmt=xml";
		}
		// A fresh parser per request; httpGetUpdate fills it, and then its error or its list is
		// read.
		bookParser = new BookroomParser();
		Network.getNetwork(getActivity()).httpGetUpdate(url, bookParser, getActivity());
		ErrorInfo err = bookParser.getError();
		loading = false;
		if (err != null) {
			sendMessage(2, err.getMessage());
		} else {
			if (bookParser.getBookrooms().size() > 0) {
				// The parser's list replaces bookList, and the handler gives it to the adapter on
				// message 1. pageIndex returns to 1, so the next scroll request asks for page 2.
				bookList = bookParser.getBookrooms();
				sendMessage(1, null);
				firstVisibleItem = 0;
				pageIndex = 1;
			} else {
				if (friendMode == 1) {
					loadSinaPartners();//如果好友书房列表为空，则先获取所绑定的好友信息
				} else {
					// An empty result for a region shows the cannotfind string through message 3.
					sendMessage(3, getString(R.string.cannotfind));
				}
			}
		}
	}

	/**
	 * 如果好友书房列表为空，则加载绑定好友的信息，
	 * 若sina好友书房为空，则需要提示用户去绑定新的好友，
	 * 没有绑定sina好友，则提示绑定sina好友
	 */
	private void loadSinaPartners() {
		// Uses the stored NAME preference as the uid. An error posts message 2; an empty or
		// missing partner list posts no message.
		String url = "http://api.example/index.php/api2/setting/partners?"
				+ "uid=" + AppPrefs.getString(getActivity(), "NAME", "");
		partnerParser = new PartnerParser();
		Network.getNetwork(getActivity())
				.httpGetUpdate(
						url, partnerParser,
						getActivity());
		ErrorInfo err = partnerParser.getError();
		if (err != null) {
			sendMessage(2, err.getMessage());
		} else if (partnerParser.getPartners() != null
				&& partnerParser.getPartners().size() > 0) {
			// Message 10 is sent only for a non-empty list, so case 10 in the handler works on
			// entries that exist.
			sendMessage(10, null);
		}
	}

	/**
	 * Posts a code and optional text to the handler. Negative codes are clamped to -1, which the
	 * handler's default case ignores. Message.obtain with a null handler leaves the message
	 * without a target, so a call made before initViews creates the handler is dropped instead of
	 * sent.
	 */
	protected void sendMessage(final int what, final String m) {
		Message msg = null;
		int correctWhat = what;
		if (correctWhat < 0) {
			correctWhat = -1;
		}
		msg = Message.obtain(handler, correctWhat, m);

		if (null == msg || null == msg.getTarget()) {
			return;
		}
		msg.sendToTarget();
	}

	/**
	 * 初始化distanceSeekBar，读取保存的区域码，
	 * 然后根据区域码确定distanceSeekBar的初始位置。
	 */
	private void initDistrictSelection() {
		// Runs at view creation and on every pull-to-refresh, rebinding the listener and rereading
		// the preferences each time.
		distanceSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		distanceSeekBar.setOnSeekBarChangeListener(distanceSeekListener);

		districtName = AppPrefs.getString(getActivity(),
				"district_name", "");
		cityName = AppPrefs.getString(getActivity(),
				"city_name", "");
		provinceName = AppPrefs.getString(getActivity(),
				"province_name", "");
		districtCode = AppPrefs.getString(getActivity(),
				"district", "");
		// A missing stored code becomes "all" with the 全国 label; city and province below are
		// treated the same way.
		if (TextUtils.isEmpty(districtCode)) {
			districtCode = "all";
			districtName = "全国";
		}
		cityCode = AppPrefs.getString(getActivity(), "city",
				"");
		provinceCode = AppPrefs.getString(getActivity(), "province", "");
		if (TextUtils.isEmpty(cityCode)) {
			cityCode = "all";
			cityName = "全国";
		}
		if (TextUtils.isEmpty(provinceCode)) {
			provinceCode = "all";
			provinceName = "全国";
		}
		districtAreaText = (TextView) rootView.findViewById(R.id.district_area);
		cityText = (TextView) rootView.findViewById(R.id.district_city);
		provinceText = (TextView) rootView.findViewById(R.id.district_province);

		directSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar_directly);
		directSeekBar.setOnSeekBarChangeListener(directSeekListener);
		directAreaText = (TextView) rootView.findViewById(R.id.district_area_directly);
		directProvinceText = (TextView) rootView.findViewById(R.id.district_province_directly);

		//隐藏区域选择条
		rootView.findViewById(R.id.distance_Bar_bg).setVisibility(View.GONE);

		// The stored "no" preference picks the slider: any value other than "yes" uses the
		// four-stop distanceSeekBar, and "yes" uses the three-stop directSeekBar.
		if (!"yes".equals(AppPrefs.getString(getActivity(), "no", ""))) {
			rootView.findViewById(R.id.distance_Bar_bg).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.distance_Bar_directly_bg).setVisibility(View.GONE);

			// The stop is chosen from which stored codes match. All three different: district stop
			// (100) with the stored names. District equals city but not province: city stop (67),
			// and the district label becomes the city's first child. District equals province
			// while city differs: province stop (33), with the city and district labels filled
			// from first children. Any other match, such as all three "all": nationwide stop.
			if (districtCode.equals(cityCode) || cityCode.equals(provinceCode)
					|| districtCode.equals(provinceCode)) {
				if (!"".equals(districtCode) && districtCode.equals(cityCode)
						&& !cityCode.equals(provinceCode)) {
					// 滑块在第2档
					currentCityCode = cityCode;
					distanceSeekBar.setProgress(67);

					// 省
					provinceText.setText(provinceName);

					// 市
					cityText.setText(cityName);

					// getFirstChild may return null or an entry without a name or code; then the
					// label is blanked and districtCode keeps its stored value.
					Region districtRegion = PlaceRepository.getInstance(getActivity())
							.getFirstChild(currentCityCode);
					if (districtRegion == null || districtRegion.getName() == null
							|| districtRegion.getCode() == null) {
						districtAreaText.setText("");
					} else {
						districtAreaText.setText(districtRegion.getName());
						districtCode = districtRegion.getCode();
					}
				} else {
					if (districtCode.equals(provinceCode) && !cityCode.equals(provinceCode)) {
						// 滑块在第3档
						currentCityCode = provinceCode;
						distanceSeekBar.setProgress(33);

						Region province = PlaceRepository.getInstance(
								getActivity()).getFirstChild(provinceCode);

						// 省
						provinceText.setText(provinceName);

						if (province == null || province.getName() == null
								|| province.getCode() == null) {
							cityText.setText("");
						} else {
							cityText.setText(province.getName());
							cityCode = province.getCode();

							Region cityRegion = PlaceRepository.getInstance(
									getActivity()).getFirstChild(cityCode);
							if (cityRegion == null || cityRegion.getName() == null
									|| cityRegion.getCode() == null) {
								districtAreaText.setText("");
							} else {
								districtAreaText.setText(cityRegion.getName());
								districtCode = cityRegion.getCode();
							}
						}
					} else {
						// 滑块在第4档
						currentCityCode = "all";
						distanceLevel = 3;
						distanceSeekBar.setProgress(0);
						allRegions = true;
					}
				}
			} else {
				// 滑块在第1档
				currentCityCode = districtCode;
				distanceSeekBar.setProgress(100);

				// 省
				provinceText.setText(provinceName);

				// 区、市
				districtAreaText.setText(districtName);

				cityText.setText(cityName);
			}

		} else {
			rootView.findViewById(R.id.distance_Bar_bg).setVisibility(View.GONE);
			rootView.findViewById(R.id.distance_Bar_directly_bg).setVisibility(View.VISIBLE);
			// In the three-stop bar, a province-level selection (province equals district) sits at
			// the middle with the province's first district as the label; anything else sits at
			// the right with the stored names.
			if (!"".equals(provinceCode) && provinceCode.equals(districtCode)) {
				// 滑块在中间刻度
				currentCityCode = provinceCode;
				directSeekBar.setProgress(50);

				// 省
				directProvinceText.setText(provinceName);

				Region cityRegion = PlaceRepository.getInstance(getActivity()).getFirstDistrict(
						currentCityCode);
				if (cityRegion == null || cityRegion.getName() == null
						|| cityRegion.getCode() == null) {
					directAreaText.setText("");
				} else {
					directAreaText.setText(cityRegion.getName());
					districtCode = cityRegion.getCode();
				}
			} else {
				// 滑块在右边刻度
				currentCityCode = districtCode;
				directSeekBar.setProgress(100);

				// 省
				directProvinceText.setText(provinceName);

				directAreaText.setText(districtName);
			}
		}

		// 最终重置为全国

		distanceSeekBar.setProgress(0);
		// Whatever stop was chosen above, both sliders end at 0 and the region ends nationwide at
		// level 3. The branches above leave behind only their labels and any replaced city or
		// district code, and the next load requests all regions.
		directSeekBar.setProgress(0);
		currentCityCode = "all";
		distanceLevel = 3;
	}

	/**
	 * Fills the province wheel and chains the lower wheels. A province change rebuilds the city
	 * list (or, for a municipality, the district list directly), and a city change rebuilds the
	 * district list. Entries for 全国 and 全部 have no code, which the listeners and the submit
	 * handler read as the whole level.
	 */
	private void initWheels() {
		Region allCountry = new Region();
		allCountry.setName("全国");
		// This one code-less entry is inserted at index 0 of each city and district list built
		// below, so index 0 there stands for the whole parent region.
		final Region allItem = new Region();
		allItem.setName("全部");

		// Children of region "86" form the province list; the 全国 entry inserted at index 0 makes
		// that wheel's first item nationwide.
		countryList = PlaceRepository.getInstance(getActivity())
				.getChildren("86");
		countryList.add(0, allCountry);

		countryWheel = (WheelView) rootView.findViewById(R.id.country);
		cityWheel = (WheelView) rootView.findViewById(R.id.city);
		districtWheel = (WheelView) rootView.findViewById(R.id.distract);

		countryWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);

		if (!Network.isHDPI) {
			countryWheel.setTextSize(16);
		}
		countryWheel.initCurrentItem(-1);
		cityWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(final WheelView wheel, final int oldValue,
					final int newValue) {
				// With no city list, or a code-less city entry such as index 0, the district wheel
				// shows a single 全部 item and districtList is left unchanged.
				if (cityList == null || cityList.get(newValue) == null
						|| cityList.get(newValue).getCode() == null) {
					districtWheel.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { "全部" }));
					districtWheel.initCurrentItem(-1);
					districtWheel.setCurrentItem(0);
					return;
				}

				districtList = PlaceRepository.getInstance(getActivity())
						.getChildren(cityList.get(newValue).getCode());
				if (districtList != null) {
					districtList.add(0, allItem);
					districtWheel.setAdapter(new ArrayWheelAdapter<String>(
							PlaceRepository.toNames(districtList)));
					districtWheel.initCurrentItem(-1);
					districtWheel.setCurrentItem(0);
				}
			}
		});
		countryWheel.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository
				.toNames(countryList)));
		countryWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(final WheelView wheel, final int oldValue,
					final int newValue) {
				// With no province list, or a code-less entry such as 全国 at index 0, the city
				// wheel shows a single 全部 item and cityList is left unchanged.
				if (countryList == null || countryList.get(newValue) == null
						|| countryList.get(newValue).getCode() == null) {
					cityWheel.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { "全部" }));
					cityWheel.initCurrentItem(-1);
					cityWheel.setCurrentItem(0);
					return;
				}

				String regionCode = countryList.get(newValue).getCode();
				// Municipalities skip the city level: the city wheel is hidden and cityList is set
				// to null, which the submit handler reads as a two-part title of province and
				// district.
				if (PlaceRepository.isMunicipality(regionCode)) {
					cityWheel.setVisibility(View.GONE);
					cityList = null;

					districtList = PlaceRepository.getInstance(getActivity())
							.getMunicipalityDistricts(regionCode);
					if (districtList != null) {
						districtList.add(0, allItem);
						districtWheel.setAdapter(new ArrayWheelAdapter<String>(
								PlaceRepository.toNames(districtList)));
						districtWheel.initCurrentItem(-1);
						districtWheel.setCurrentItem(0);
					}
				} else {
					cityWheel.setVisibility(View.VISIBLE);
					cityList = PlaceRepository.getInstance(getActivity())
							.getChildren(regionCode);
					if (cityList != null) {
						cityList.add(0, allItem);
						cityWheel.setAdapter(new ArrayWheelAdapter<String>(
								PlaceRepository.toNames(cityList)));
						cityWheel.initCurrentItem(-1);
						cityWheel.setCurrentItem(0);
					}
				}
			}
		});

		// Tapping the dim backdrop closes the wheels like the cancel button. The backdrop itself
		// is shown only after the in-animation ends and hidden after the out-animation ends.
		wheelBg = rootView.findViewById(R.id.bgWhell);
		wheelBg.setVisibility(View.GONE);
		wheelBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭轮子
				wheelOpen = false;
				wheelContainer.startAnimation(menuOutAnim);
				wheelContainer.setVisibility(View.GONE);
			}
		});
		menuInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_in);
		menuInAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				wheelBg.setVisibility(View.VISIBLE);
			}
		});
		menuOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.menu_out);
		menuOutAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				wheelBg.setVisibility(View.GONE);
			}
		});

		wheelContainer = rootView.findViewById(R.id.wheel_container);

		// 点击按钮，显示轮子
		changeDistanceButton = rootView.findViewById(R.id.change_distance_button);
		// Opens the wheels only when they are closed, reports an event through TCAgent, and
		// presets the wheels from the current level.
		changeDistanceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!wheelOpen) {
					TCAgent.onEvent(getActivity(), "A03020500");
					// 启用轮子
					wheelOpen = true;
					wheelContainer.startAnimation(menuInAnim);
					wheelContainer.setVisibility(View.VISIBLE);

					syncWheelsToSelection();
				}
			}
		});

		cancelWheelBg = wheelContainer.findViewById(R.id.cancel_wheel_top_bg);
		cancelWheelBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭轮子
				wheelOpen = false;
				wheelContainer.startAnimation(menuOutAnim);
				wheelContainer.setVisibility(View.GONE);
			}
		});

		submitWheelBg = wheelContainer.findViewById(R.id.submit_wheel_top_bg);
		// Resolves the most specific code: the district selection first, then the city, then the
		// province, then allCode. Example: province A, city B and district 全部 selected give B's
		// code and the title "A-B-全部"; everything at index 0 gives "all" and 全国. The province code
		// is sent separately, and it is null when the 全国 entry is current.
		submitWheelBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭轮子
				wheelOpen = false;
				wheelContainer.startAnimation(menuOutAnim);
				wheelContainer.setVisibility(View.GONE);

				// The local cityCode shadows the field of the same name, so this handler leaves
				// the fragment's own region unchanged.
				String cityCode = null, title;

				if (districtList != null) {
					cityCode = districtList.get(
							districtWheel.getCurrentItem()).getCode();
				}

				if (cityCode == null) {
					if (cityList != null) {
						cityCode = cityList.get(cityWheel.getCurrentItem()).getCode();
					}
					if (cityCode == null) {
						if (countryList != null) {
							cityCode = countryList.get(
									countryWheel.getCurrentItem()).getCode();
						}
						if (cityCode == null) {
							cityCode = allCode;
							title = "全国";
						} else {
							title = countryList.get(
									countryWheel.getCurrentItem()).getName() + "-全部";
						}
					} else {
						title = countryList.get(countryWheel.getCurrentItem())
								.getName()
								+ "-"
								+ cityList.get(cityWheel.getCurrentItem()).getName()
								+ "-全部";
					}
				} else {
					if (cityList != null) {
						title = countryList.get(countryWheel.getCurrentItem())
								.getName()
								+ "-"
								+ cityList.get(cityWheel.getCurrentItem()).getName()
								+ "-"
								+ districtList.get(
										districtWheel.getCurrentItem()).getName();
					} else {
						title = countryList.get(countryWheel.getCurrentItem())
								.getName()
								+ "-"
								+ districtList.get(
										districtWheel.getCurrentItem()).getName();
					}
				}

				Intent intent = new Intent(getActivity(), DistrictBookListActivity.class);
				intent.putExtra("shaishufang.city.code", cityCode);
				intent.putExtra("shaishufang.city.provicecode",
						countryList != null ? countryList.get(
								countryWheel.getCurrentItem()).getCode() : "");
				intent.putExtra("shaishufang.title.bar", title);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on a worker thread. pageIndex is advanced before the request and rolled back when no
	 * rooms came back, so a retry asks for the same page; for example, at page 3 a failed page 4
	 * leaves pageIndex at 3. Outside friend mode, a grid already above pageLimit gets message 5
	 * without any request.
	 */
	private void loadNextPage() {
		if ((bookAdapter == null || bookAdapter.getCount() <= pageLimit) || friendMode == 1) {
			pageIndex++;
			boolean filled = fetchPage("");

			if (!filled) {
				pageIndex--;
				loadingMore = false;
			} else {
				sendMessage(4, "");
				loadingMore = false;
			}
		} else {
			loadingMore = false;
			sendMessage(5, "");
		}
	}

	/**
	 * Runs on the main thread for message 4; nextPageBooks is null until the first fetchPage call.
	 */
	private void appendPendingBooks() {
		if (bookList != null && nextPageBooks != null) {
			bookList.addAll(nextPageBooks);
		}
	}

	/**
	 * Returns true only when the page holds at least one book. A missing or empty list posts
	 * message 5, which stops later paging. An error posts message 2 alone and returns false, so
	 * the next scroll asks for the page again.
	 */
	private boolean fetchPage(String usageType) {
		boolean nexted;
		String url;
		// Example: cityid=all, page_index=2, then the page size and fmt=xml; friend mode adds
		// friend=true to the same query.
		url = apiBaseUrl + "index?" + "cityid=" + currentCityCode
				+ "&page_index=" + pageIndex + pageSizeParam + "&fmt=xml";
		if (friendMode == 1) {
			url = url + "&friend=true";
		}
		bookParser = new BookroomParser();
		Network.getNetwork(getActivity()).httpGetUpdate(url, bookParser,
				getActivity());
		ErrorInfo err = bookParser.getError();
		if (err != null) {
			sendMessage(2, err.getMessage());
			return false;
		}
		if (bookParser.getBookrooms() != null) {
			nextPageBooks = bookParser.getBookrooms();
			if (nextPageBooks != null) {
				if (nextPageBooks.size() <= 0) {
					sendMessage(5, null);
					nexted = false;
				} else {
					nexted = true;
				}

			} else {
				sendMessage(5, null);
				nexted = false;
			}
		} else {
			sendMessage(5, null);
			nexted = false;
		}
		return nexted;
	}

	/**
	 * Switches between the grid with its region controls and the empty or sina-notice state. Views
	 * are looked up on first use and cached in fields, and the bind button's click handler is
	 * attached once, at that first lookup. Callers run on the main thread, as the handler does.
	 */
	private void setContentVisible(boolean visible) {
		if (changeDistanceView == null) {
			changeDistanceView = rootView.findViewById(R.id.change_distance_button);
		}
		if (gridContainer == null) {
			gridContainer = rootView.findViewById(R.id.grid_container);
		}
		if (distanceBarBg == null) {
			distanceBarBg = rootView.findViewById(R.id.distance_Bar_bg);
		}
        if (sinaNotice == null) {
			sinaNotice = rootView.findViewById(R.id.sina_notice);
		}
		if (distanceBarDirectlyBg == null) {
			distanceBarDirectlyBg = rootView.findViewById(R.id.distance_Bar_directly_bg);
		}
		if (bindSina == null) {
			bindSina = rootView.findViewById(R.id.bind_sina);
			// Opens the OAuth binding screen for sina with request code 0.
			bindSina.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), BindThirtyPartyWithOAuthActivity.class);
					intent.putExtra("shaishufang.authPage", "http://api.example/index.php/api2/setting/index?fromid=sina");
					intent.putExtra("shaishufang.from.id", "sina");
					startActivityForResult(intent, 0);
				}
			});
		}
		if (visible) {
			if (changeDistanceView != null) {
				// The change-distance button reappears only outside friend mode.
				if (changeDistanceView.getVisibility() == View.GONE && friendMode == 0) {
                    changeDistanceView.setVisibility(View.VISIBLE);
                }
			}
			if (gridContainer != null) {
				if (gridContainer.getVisibility() == View.GONE) {
					gridContainer.setVisibility(View.VISIBLE);
				}
			}
			// Shows whichever slider the "no" preference selects, as in initDistrictSelection,
			// again only outside friend mode.
			if (!"yes".equals(AppPrefs.getString(getActivity(), "no", ""))) {
				if (distanceBarBg != null) {
					if (friendMode == 0) {
						distanceBarBg.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (distanceBarDirectlyBg != null) {
					if (friendMode == 0) {
						distanceBarDirectlyBg.setVisibility(View.VISIBLE);
						distanceBarBg.setVisibility(View.INVISIBLE);
					}
				}
			}
            if (sinaNotice != null) {
                if (sinaNotice.getVisibility() == View.VISIBLE) {
                    sinaNotice.setVisibility(View.GONE);
                }
            }
		} else {
			// Hiding empties the adapter's list and redraws, so old rooms do not stay behind the
			// notice.
			if (bookAdapter != null) {
				bookAdapter.clearBooks();
				bookAdapter.notifyDataSetChanged();
			}
			if (changeDistanceView != null) {
				if (changeDistanceView.getVisibility() == View.VISIBLE) {
					changeDistanceView.setVisibility(View.GONE);
				}
			}
			if (gridContainer != null) {
				// In friend mode the grid stays visible; only the region controls are hidden.
				if (gridContainer.getVisibility() == View.VISIBLE && friendMode == 0) {
                    gridContainer.setVisibility(View.GONE);
                }
			}
			if (distanceBarBg != null) {
				distanceBarBg.setVisibility(View.GONE);
			}
			if (distanceBarDirectlyBg != null) {
				distanceBarDirectlyBg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Snaps the three-stop slider on release: 0–25 to 0 (nationwide, limit 1500), 26–75 to 50
	 * (province, limit 500), 76–100 to 100 (district, limit 500). Example: releasing at 60 snaps
	 * to 50 and sets currentCityCode to provinceCode. A reload starts only when the code changed.
	 */
	private OnSeekBarChangeListener directSeekListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(final SeekBar tSeekBar) {
			String oldCode = currentCityCode;
			int progress = tSeekBar.getProgress();
			if (progress >= 0 && progress <= 25) {
				directSeekBar.setProgress(0);
				currentCityCode = "all";
				distanceLevel = 3;
				pageLimit = 1500;
			} else if (progress > 25 && progress <= 75) {
				directSeekBar.setProgress(50);
				currentCityCode = provinceCode;
				distanceLevel = 2;
				pageLimit = 500;
			} else if (progress > 75 && progress <= 100) {
				directSeekBar.setProgress(100);
				currentCityCode = districtCode;
				distanceLevel = 0;
				pageLimit = 500;
			}

			if (!oldCode.equals(currentCityCode)) {
				swipeRefresh.setRefreshing(true);
				new Thread() {
					public void run() {
						loadData();
					}
				}.start();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Snaps the four-stop slider on release: 0–16 to 0 (nationwide), 17–50 to 33 (province), 51–83
	 * to 67 (city), 84–100 to 100 (district). Example: releasing at 70 snaps to 67 and uses
	 * cityCode. If that equals the previous code nothing reloads; otherwise an event is reported
	 * through TCAgent and page 1 loads on a new thread.
	 */
	private OnSeekBarChangeListener distanceSeekListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(final SeekBar tSeekBar) {
			String oldCode = currentCityCode;
			int progress = tSeekBar.getProgress();
			if (progress >= 0 && progress <= 16) {
				distanceSeekBar.setProgress(0);
				currentCityCode = "all";
				distanceLevel = 3;
				pageLimit = 1500;
			} else if (progress > 16 && progress <= 50) {
				distanceSeekBar.setProgress(33);
				currentCityCode = provinceCode;
				distanceLevel = 2;
				pageLimit = 500;
			} else if (progress > 50 && progress <= 83) {
				distanceSeekBar.setProgress(67);
				currentCityCode = cityCode;
				distanceLevel = 1;
				pageLimit = 500;
			} else if (progress > 83 && progress <= 100) {
				distanceSeekBar.setProgress(100);
				currentCityCode = districtCode;
				distanceLevel = 0;
				pageLimit = 500;
			}

			if (!oldCode.equals(currentCityCode)) {
				TCAgent.onEvent(getActivity(), "A03020400");
				swipeRefresh.setRefreshing(true);
				new Thread() {
					public void run() {
						loadData();
					}
				}.start();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};
	/**
	 * Guards lazyLoad so that only its first call loads.
	 */
	private boolean lazyLoaded = false;
	/**
	 * 0 shows region rooms and 1 shows friends' rooms; set by onCheckedChanged and read by the
	 * loaders, the handler and setContentVisible.
	 */
	private int friendMode = 0;

	/**
	 * 当轮子出现的时候，根据当前区域档位初始化轮子的默认选择
	 */
	private void syncWheelsToSelection() {
		// Levels 0 to 2 select the province whose name equals provinceName, and level 3 selects
		// index 0. If no name matches, the wheel stays where it was.
		if (distanceLevel == 0 || distanceLevel == 1 || distanceLevel == 2) {
			if (countryList != null) {

				// 选定省级地区
				for (int i = 0; i < countryList.size(); i++) {

					if (countryList.get(i).getName().equals(provinceName)) {
						countryWheel.setCurrentItem(i);
						break;
					}
				}
			}
		} else {
			countryWheel.setCurrentItem(0);
		}

		// Levels 0 and 1 match cityName against cityList as it stands when this runs, which is
		// null for a municipality and before any province change.
		if (distanceLevel == 0 || distanceLevel == 1) {
			if (cityList != null) {

				// 选定市级地区
				for (int i = 0; i < cityList.size(); i++) {
					if (cityList.get(i).getName().equals(cityName)) {
						cityWheel.setCurrentItem(i);
						break;
					}
				}
			}
		} else {
			cityWheel.setCurrentItem(0);
		}

		// Only level 0 matches a district name; the other levels reset the district wheel to index
		// 0.
		if (distanceLevel == 0) {
			if (districtList != null) {

				// 选定区级地区
				for (int i = 0; i < districtList.size(); i++) {
					if (districtList.get(i).getName().equals(districtName)) {
						districtWheel.setCurrentItem(i);

						break;
					}
				}
			}
		} else {
			districtWheel.setCurrentItem(0);
		}
	}

	/**
	 * Loads page 1 on the first call only; later calls do nothing. It uses swipeRefresh, so it
	 * must come after onCreateView.
	 */
	public void lazyLoad() {
		if (!lazyLoaded) {
			lazyLoaded = true;
			SSFLog.i("FriendsRoomsFragment", "lazyloading");

			swipeRefresh.setRefreshing(true);
			new Thread() {
				public void run() {
					loadData();
				}
			}.start();
		}
	}

	/**
	 * Only rbLeft's events are handled: left checked selects region mode 0, and left unchecked
	 * selects friend mode 1, each followed by a reload on a new thread. Events from rbRight fall
	 * to default, so a switch that checks one button and unchecks the other reloads once rather
	 * than twice.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rbLeft:
			if (isChecked) {
				TCAgent.onEvent(getActivity(), "A03020200");
				leftRadio.setTextColor(Color.WHITE);
				rightRadio.setTextColor(0xff929292);
				friendMode = 0;
				swipeRefresh.setRefreshing(true);
				new Thread() {
					public void run() {
						loadData();
					}
				}.start();
			} else {
				TCAgent.onEvent(getActivity(), "A03020300");
				rightRadio.setTextColor(Color.WHITE);
				leftRadio.setTextColor(0xff929292);
				friendMode = 1;
				swipeRefresh.setRefreshing(true);
				new Thread() {
					public void run() {
						loadData();
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds rooms to grid cells with a view holder; the adapter is itself the click listener for
	 * every cover and finds the room through a position tag.
	 */
	class BookGridAdapter extends BaseAdapter implements OnClickListener {

		private ArrayList<Bookroom> books;
		private LayoutInflater inflater;
		View.OnClickListener emptyClickListener;

		public BookGridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);

			emptyClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};
		}

		/**
		 * A null argument is ignored, so the previous list stays. The list is kept by reference,
		 * so clearBooks also empties the list the caller passed in.
		 */
		public void setBooks(ArrayList<Bookroom> books) {
			if (books != null) {
				this.books = books;
			}
		}

		public void clearBooks() {
			if (books != null) {
				books.clear();
			}
		}

		@Override
		public int getCount() {
			return books != null ? books.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		public Bookroom getBook(int position) {
			return books != null ? books.get(position) : null;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			BookItemHolder holder = null;

			if (convertView == null) {
				v = inflater.inflate(R.layout.myclass_item, null);

				holder = new BookItemHolder();
				holder.cover = (ImageView) v.findViewById(R.id.picim);
				holder.nameText = (TextView) v.findViewById(R.id.picname);
				holder.vipIcon = (ImageView)v.findViewById(R.id.vipV);

				v.setTag(holder);
			} else {
				holder = (BookItemHolder) v.getTag();
			}

			// VIP rooms show the badge and cap the name width at the book drawable's width minus
			// the badge's, so the name and the badge fit side by side.
			if (!"1".equals(getBook(position).getVipFlag())) {
				holder.vipIcon.setVisibility(View.GONE);
			} else {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nameText.setMaxWidth(getResources().getDrawable(
						R.mipmap.book).getMinimumWidth()
						- getResources().getDrawable(R.mipmap.v).getMinimumWidth());
			}

			imageLoader2.displayImage(getBook(position).getImageUrl(), holder.cover, displayOptions);
			holder.nameText.setText(getBook(position).getName());
			// The position is stored under the position_tag key so onClick can find the room; the
			// cover view is reused for other positions, so the tag is set on every bind.
			holder.cover.setTag(R.string.position_tag, position);
			holder.cover.setOnClickListener(this);
			return v;
		}

		class BookItemHolder {
			ImageView cover;
			TextView nameText;
			ImageView vipIcon;
		}

		@Override
		public void onClick(View v) {
			// Taps are ignored while the wheels are open. The room is looked up in bookList, which
			// is the adapter's own list after message 1.
			if (!wheelOpen) {
				Object tag = v.getTag(R.string.position_tag);
				if (tag instanceof Integer) {
					TCAgent.onEvent(getActivity(), "A03020700");
					int position = (Integer) tag;
					Intent intent = new Intent(getActivity(), OthersHomeActivity2.class);

					intent.putExtra("shaishufang.uid", bookList
							.get(position).getUid());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Scrolls to the top, then after 300 ms shows the spinner and reloads page 1 on a new thread;
	 * before the grid exists it does nothing.
	 */
	public void onUserVisible() {
		if (bookGrid != null) {
			bookGrid.smoothScrollToPosition(0);
			bookGrid.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					swipeRefresh.setRefreshing(true);
					new Thread() {
						public void run() {
							loadData();
						}
					}.start();
				}
			}, 300);
		}
	}

}
