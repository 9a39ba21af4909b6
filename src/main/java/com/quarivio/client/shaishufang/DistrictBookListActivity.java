/*
 * Shows a paged grid of bookrooms for one region code, and lets the user pick another region from
 * three linked wheels. onCreate reads the region code, title and province code from the intent,
 * builds the wheels, then fetches the first page on a worker thread. Worker threads report back
 * through numeric message codes, which the handler applies to the adapter, progress bar and toasts
 * on the thread that created it. Scrolling to the end of a full list starts another thread that
 * fetches the next page into pageItems, and handler code 4 appends it to books. Confirming the
 * wheel panel works out a new code and title from the most specific wheel that has a code, then
 * reloads from page one.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.parse.BookroomParser;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.view.ArrayWheelAdapter;
import com.quarivio.client.shaishufang.view.OnWheelChangedListener;
import com.quarivio.client.shaishufang.view.WheelView;
import com.quarivio.client.shaishufang.vo.Bookroom;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Region;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class DistrictBookListActivity extends BaseActivity {

	private GridView gridView;

	private View backButton;
	private View flashButton;
	private TextView titleView;

	/**
	 * List the grid shows after handler code 1. loadFirstPage replaces it, appendPageItems extends
	 * it, and the item click listener reads rooms from it by position.
	 */
	ArrayList<Bookroom> books = new ArrayList<Bookroom>();
	BookAdapter adapter;
	/**
	 * Written on every scroll callback so that lastIndex can be computed from the first visible
	 * item.
	 */
	int visibleItemCount = 0;

	/**
	 * True from the moment a next-page thread is started until loadNextPage finishes, so repeated
	 * idle events don't start a second fetch.
	 */
	private boolean loadingMore;
	/**
	 * Set by handler code 5 once a page comes back empty, and cleared by loadFirstPage, so paging
	 * can start again for a new region.
	 */
	private boolean noMoreData;
	private ProgressBar progressBar;
	private int firstVisibleIndex = 0;

	private Animation menuInAnimation;
	private Animation menuOutAnimation;

	private ArrayList<Region> countries; // 国家列表
	/**
	 * Set to null when a special region is chosen; the submit handler uses that null to leave the
	 * city out of the code and the title.
	 */
	private ArrayList<Region> cities;
	private ArrayList<Region> districts; // 区列表

	private WheelView countryWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;

	private BookroomParser bookParser;
	/**
	 * Rows from the last successful loadPage, held until handler code 4 appends them to books on
	 * the handler's thread.
	 */
	private ArrayList<Bookroom> pageItems;

	private final float scrollThreshold = 0.05f;
	/**
	 * True while the wheel panel is shown; the back key closes the panel first, and grid clicks
	 * are ignored while it is open.
	 */
	private boolean wheelPanelOpen = false;
	private View wheelContainer;
	private View cancelWheelBg;
	private View submitWheelBg;

	/**
	 * One-based page number of the last page loaded. loadNextPage advances it before the request
	 * and steps it back if nothing new arrived.
	 */
	private int pageIndex = 1;
	private String apiUrlPrefix = "http://api.example/index.php/api2/bookrooms/";
	/**
	 * The size 15 here matches the books.size() >= 15 check in the scroll listener, so paging only
	 * starts after a full first page.
	 */
	private String pageSizeParam = "&page_size=15";
	private String cityCode = "110105";
	private String provinceCode = "";
	private String titleText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.district_book_list);

		// These extras must be read before initWheels, because restoreWheelSelection splits
		// titleText and checks provinceCode.
		cityCode = getIntent().getStringExtra("shaishufang.city.code");
		titleText = getIntent().getStringExtra("shaishufang.title.bar");
		provinceCode = getIntent().getStringExtra("shaishufang.city.provicecode");

		titleView = (TextView) findViewById(R.id.district_book_title);
		titleView.setText(titleText);
		((TextView) findViewById(R.id.center_text))
				.setText(getString(R.string.bookroom_by_place));
		findViewById(R.id.back_button).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.back_button_iv))
				.setImageResource(R.mipmap.back_arrow2);
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs a fixed analytics event id before leaving the screen.
				TCAgent.onEvent(DistrictBookListActivity.this, "A03020600");
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressBar.setVisibility(View.INVISIBLE);

		initWheels();

		adapter = new BookAdapter(this);

		gridView = (GridView) findViewById(R.id.gridview);

		gridView.setOnScrollListener((new AbsListView.OnScrollListener() {

			int firstIndex = 0;
			int lastIndex = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.firstIndex = firstVisibleItem;
				DistrictBookListActivity.this.visibleItemCount = visibleItemCount;

				// lastIndex is one past the last visible cell. For example, with 15 rooms, first
				// visible 9 and 6 visible, it is 15, which equals books.size() and so counts as
				// the bottom.
				lastIndex = this.firstIndex
						+ DistrictBookListActivity.this.visibleItemCount;
				firstVisibleIndex = this.firstIndex;

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 静止状态
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Images load only while the grid is still and are paused during a scroll or
					// fling.
					imageloader.resume();
					// 数据内容超过了 每页长度
					if (!noMoreData && books.size() >= 15) {
						// 判断滚动到底部
						if (lastIndex == books.size()
								&& loadingMore == false) {
							// The flag is set here on the main thread before the worker starts, so
							// a second idle event cannot start another fetch meanwhile.
							loadingMore = true;
							progressBar.setVisibility(View.VISIBLE);
							new Thread() {
								public void run() {
									loadNextPage();
								};
							}.start();
						}
					}
					// 滑动状态
				} else {
					imageloader.pause();
				}

			}

		}));

		// Codes: 1 shows a new first page, 2 shows an error text, 3 empties the grid for a region
		// with no rooms, 4 appends a loaded page, 5 marks the end of the data, 6 refreshes and 7
		// only hides the progress bar.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				progressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case 1: // 更新列表
					adapter.setItems(books);
					adapter.notifyDataSetChanged();
					// The adapter is only attached once the first page has arrived, so the grid
					// stays empty until then.
					gridView.setAdapter(adapter);
					break;
				case 2: // 网络访问出错时
					progressBar.setVisibility(View.GONE);
					Toast.makeText(DistrictBookListActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3: // 没有书房时
					// With null items getCount returns 0, so the grid clears and the previous
					// region's rooms disappear.
					adapter.setItems(null);
					adapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(DistrictBookListActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 4: // 下一页加载完成
					progressBar.setVisibility(View.GONE);
					// The append runs here rather than on the worker thread, so books only changes
					// on the same thread that the adapter reads it from.
					appendPageItems();
					adapter.notifyDataSetChanged();
					break;
				case 5: // 下一页没有数据
					noMoreData = true;
					progressBar.setVisibility(View.GONE);
					Toast.makeText(DistrictBookListActivity.this,
							getString(R.string.nextpage_nodata),
							Toast.LENGTH_LONG).show();
					break;
				case 6:
					adapter.notifyDataSetChanged();
					break;
				case 7:
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};

		// The first load runs off the main thread because httpGetUpdate is called synchronously
		// and the results are read right after it.
		new Thread() {
			public void run() {
				loadFirstPage();
			}
		}.start();

	}

	/**
	 * Runs on a worker thread. For example, with page 2 shown, page 3 is requested; if it fails or
	 * is empty, pageIndex goes back to 2, so the same page is asked for next time. loadingMore is
	 * cleared on both paths.
	 */
	private void loadNextPage() {
		this.pageIndex++;
		if (!loadPage("")) {
			this.pageIndex--;
			loadingMore = false;
		} else {
			sendMessage(4, "");
			loadingMore = false;
		}
	}

	// 服务器分页
	public void loadFirstPage() {

		// Clearing this lets a newly chosen region page again after an earlier region reached its
		// end.
		noMoreData = false;
		String url = apiUrlPrefix + "index?cityid=" + cityCode + "&page_index=1&"
				+ pageSizeParam + "&fmt=xml";
		bookParser = new BookroomParser();
		Network.getNetwork(DistrictBookListActivity.this).httpGetUpdate(url,
				bookParser, this);
		// The parser holds either an error or a result list once the call returns; an error stops
		// here and leaves the current list on screen.
		ErrorInfo error = bookParser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
			return;
		}
		if (bookParser.getBookrooms().size() > 0) {

			// The parser's list becomes the shared list, and later pages are appended to it in
			// place.
			books = bookParser.getBookrooms();
			sendMessage(1, null); // 更新列表

			firstVisibleIndex = 0;
			// These reset only when rows came back; an empty result leaves pageIndex unchanged.
			pageIndex = 1;

		} else {
			sendMessage(3, getString(R.string.no_room)); // 提醒没有书房
		}

	}

	// 服务器端分页
	private boolean loadPage(String cursor) {

		// Builds the URL from pageIndex, which the caller has already advanced. The cursor
		// argument is not used. An error posts code 2 alone, so the next scroll asks for the page
		// again. A null or empty list counts as the end of the data and posts code 5.
		boolean loadMoreSuccess = true;

		String url = apiUrlPrefix + "index?cityid=" + cityCode + "&page_index="
				+ pageIndex + pageSizeParam + "&fmt=xml";
		bookParser = new BookroomParser();
		Network.getNetwork(DistrictBookListActivity.this).httpGetUpdate(url,
				bookParser, this);
		ErrorInfo error = bookParser.getError();
		if (error != null) {
			sendMessage(2, error.getMessage());
			return false;
		}
		if (bookParser.getBookrooms() == null) {
			loadMoreSuccess = false;
			sendMessage(5, null);
		} else {
			pageItems = bookParser.getBookrooms();
			if (pageItems != null) {
				if (pageItems.size() <= 0) {
					loadMoreSuccess = false;
					sendMessage(5, null);
				}
			} else {
				loadMoreSuccess = false;
				sendMessage(5, null);
			}
		}
		return loadMoreSuccess;
	}

	/**
	 * Appends the fetched page to the end of books in order. The adapter shares that list after
	 * code 1, so notifyDataSetChanged is enough to show the new rows.
	 */
	private void appendPageItems() {
		for (int i = 0; i < pageItems.size(); i++) {
			if (books != null) {
				books.add(pageItems.get(i));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// The back key goes through onBackPressed, so an open wheel panel closes instead of the
		// screen finishing.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		if (wheelPanelOpen) {
			this.wheelPanelOpen = false;
			this.wheelContainer.startAnimation(menuOutAnimation);
			this.wheelContainer.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * Grid adapter over the list given to setItems. Each cell shows a cover image, a name and an
	 * optional badge, and one shared listener handles clicks on all cells.
	 */
	class BookAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<Bookroom> items;
		View.OnClickListener itemClickListener;

		/**
		 * The default cover is shown while an image loads, for an empty URL and on failure.
		 * RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory for cached covers.
		 */
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.book_default_corver)
				.showImageForEmptyUri(R.mipmap.book_default_corver)
				.showImageOnFail(R.mipmap.book_default_corver)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		public void setItems(ArrayList<Bookroom> items) {
			this.items = items;
		}

		public BookAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// The clicked cell's position comes from the tag that getView stores under
			// position_tag, and that position is looked up in books to pass the room's uid.
			itemClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (wheelPanelOpen) {
						return;
					}
					Object tag = v.getTag(R.string.position_tag);
					int position = -1;
					if (tag != null && (tag instanceof Integer)) {
						position = (Integer) tag;
					}

					Intent i = new Intent(DistrictBookListActivity.this,
							OthersHomeActivity2.class);
					i.putExtra("shaishufang.uid", books.get(position).getUid());
					DistrictBookListActivity.this.startActivity(i);
				}

			};
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Bookroom getBook(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public Object getItem(int position) {
			return getBook(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// Recycled cells keep their ViewHolder in the default tag slot. The position goes in a
			// keyed slot, so the two tags don't overwrite each other.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.myclass_item, parent,
						false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String url = getBook(position).getImageUrl();

			imageloader.displayImage(url, viewHolder.image, displayOptions);
			
			ImageView v = (ImageView) convertView.findViewById(R.id.vipV);
			// Only the string "1" counts as VIP. The name's maximum width then shrinks by the
			// badge drawable's width, so the name and the badge together fit within the book
			// image's width.
			if("1".equals(getBook(position).getVipFlag())){
				v.setVisibility(View.VISIBLE);
				viewHolder.name.setMaxWidth(getResources().getDrawable(R.mipmap.book).getMinimumWidth()-getResources().getDrawable(R.mipmap.v).getMinimumWidth());
			}else{
				v.setVisibility(View.GONE);
			}
			viewHolder.name.setText(getBook(position).getName());
			convertView.setOnClickListener(itemClickListener);
			convertView.setTag(R.string.position_tag, position);

			return convertView;
		}

		class ViewHolder {
			private ImageView image;
			private TextView name;

			public ViewHolder(View convertView) {
				image = (ImageView) convertView.findViewById(R.id.picim);
				name = (TextView) convertView.findViewById(R.id.picname);
			}
		}

	}

	/**
	 * Fills the country wheel from PlaceRepository and chains it to the city and district wheels
	 * through change listeners. It then restores the selection from the title and wires up the
	 * panel's open, cancel and submit buttons.
	 */
	private void initWheels() {

		// This first entry has no code, so selecting it sends the country listener down its else
		// branch, which leaves a single "all" entry on the city wheel.
		Region defaultCounry = new Region();
		defaultCounry.setName(getString(R.string.country));

		// Prepended to each loaded city and district list. Because it has no code, submitting with
		// it selected falls back to the next level up.
		final Region allArea = new Region();
		allArea.setName(getString(R.string.all));

		countries = PlaceRepository.getInstance(this).getSubRegions("86");
		countries.add(0, defaultCounry);
		countryWheel = (WheelView) findViewById(R.id.country);
		cityWheel = (WheelView) findViewById(R.id.city);
		districtWheel = (WheelView) findViewById(R.id.distract);

		countryWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);

		// Smaller country text on screens where Network.isHDPI is false.
		if (!Network.isHDPI) {// 小于屏幕
			countryWheel.setTextSize(16);
		}

		// 初始化默认位置
		countryWheel.initCurrentItem(-1);

		// 切换城市时更新区列表
		cityWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A city with a code loads its districts. The "all" entry has no code, so it sets
				// the district wheel to a single "all" item.
				if (cities != null && cities.get(newValue) != null
						&& cities.get(newValue).getCode() != null) {
					districts = PlaceRepository.getInstance(DistrictBookListActivity.this)
							.getSubRegions(cities.get(newValue).getCode());
					if (districts != null) {
						districts.add(0, allArea);
						districtWheel.setAdapter(new ArrayWheelAdapter<String>(
								PlaceRepository.toNames(districts)));
						districtWheel.initCurrentItem(-1);
						districtWheel.setCurrentItem(0);
					}
				} else {
					districtWheel.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { getString(R.string.all) }));
					districtWheel.initCurrentItem(-1);
					districtWheel.setCurrentItem(0);
				}

			}
		});

		countryWheel
				.setAdapter(new ArrayWheelAdapter<String>(PlaceRepository.toNames(countries)));
		countryWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (countries != null && countries.get(newValue) != null
						&& countries.get(newValue).getCode() != null) {
					String countryCode = countries.get(newValue).getCode();

					// Special regions skip the city level: the city wheel is hidden, cities is set
					// to null, and districts are loaded straight from the country code.
					if (PlaceRepository.isSpecialRegion(countryCode)) {
						cityWheel.setVisibility(View.GONE); // 特殊地区不显示城市轮盘
						cities = null;
						districts = PlaceRepository.getInstance(DistrictBookListActivity.this)
								.getSpecialSubRegions(countryCode);
						if (districts != null) {
							districts.add(0, allArea);
							districtWheel
									.setAdapter(new ArrayWheelAdapter<String>(
											PlaceRepository
													.toNames(districts)));
							districtWheel.initCurrentItem(-1);
							districtWheel.setCurrentItem(0);
						}
					} else {
						cityWheel.setVisibility(View.VISIBLE); // 其他地区显示城市轮盘
						cities = PlaceRepository.getInstance(DistrictBookListActivity.this)
								.getSubRegions(countryCode);
						// 城市
						if (cities != null) {
							cities.add(0, allArea);
							cityWheel.setAdapter(new ArrayWheelAdapter<String>(
									PlaceRepository.toNames(cities)));
							cityWheel.initCurrentItem(-1);
							cityWheel.setCurrentItem(0);
						}
					}
				} else {
					cityWheel.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { getString(R.string.all) }));
					cityWheel.initCurrentItem(-1);
					cityWheel.setCurrentItem(0);
				}

			}
		});

		// 恢复滚轮状态;
		restoreWheelSelection();

		this.menuInAnimation = AnimationUtils.loadAnimation(
				DistrictBookListActivity.this, R.anim.menu_in);
		this.menuOutAnimation = AnimationUtils.loadAnimation(
				DistrictBookListActivity.this, R.anim.menu_out);

		menuOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		wheelContainer = findViewById(R.id.wheel_container);

		/* 激活刷新按钮 */
		flashButton = findViewById(R.id.btnFlash);
		flashButton.setVisibility(View.VISIBLE);
		flashButton.setOnClickListener(new View.OnClickListener() { // 按钮点击时

					@Override
					public void onClick(View v) {
						if (wheelPanelOpen) {
							// 已显示时不处理
						} else {
							// 显示Wheel.
							wheelPanelOpen = true;
							wheelContainer.startAnimation(menuInAnimation);
							wheelContainer.setVisibility(View.VISIBLE);
						}
					}
				});

		// Cancel closes the panel and keeps the current region and list.
		cancelWheelBg = wheelContainer.findViewById(R.id.cancel_wheel_top_bg);
		cancelWheelBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wheelPanelOpen = false;
				wheelContainer.startAnimation(menuOutAnimation);
				wheelContainer.setVisibility(View.GONE);
			}
		});

		submitWheelBg = wheelContainer.findViewById(R.id.submit_wheel_top_bg);
		submitWheelBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wheelPanelOpen = false;
				wheelContainer.startAnimation(menuOutAnimation);
				wheelContainer.setVisibility(View.GONE);

				// Uses the most specific code that is not null. For example, with a country and
				// city chosen and district "all" (no code), the city's code is used and the title
				// is "Country-City-全部". With the country placeholder chosen, the code is empty and
				// the title is the country string.
				String code = null;

				if (districts != null) { // 当前是否有区、省、市
					code = districts.get(districtWheel.getCurrentItem()).getCode();
				}
				String title = "";
				if (code == null) {
					if (cities != null) {
						code = cities.get(cityWheel.getCurrentItem()).getCode();
					}
					if (code == null) {
						if (countries != null) {
							code = countries.get(countryWheel.getCurrentItem())
									.getCode();
						}
						if (code == null) {
							code = "";
							title = getString(R.string.country);
						} else {
							title = countries.get(countryWheel.getCurrentItem())
									.getName()
									+ "-"
									+ getString(R.string.all);
						}
					} else {
						title = countries.get(countryWheel.getCurrentItem())
								.getName()
								+ "-"
								+ cities.get(cityWheel.getCurrentItem()).getName()
								+ "-全部";
					}
				} else {
					if (cities != null) {
						title = countries.get(countryWheel.getCurrentItem())
								.getName()
								+ "-"
								+ cities.get(cityWheel.getCurrentItem()).getName()
								+ "-"
								+ districts.get(districtWheel.getCurrentItem())
										.getName();
					} else {
						title = countries.get(countryWheel.getCurrentItem())
								.getName()
								+ "-"
								+ districts.get(districtWheel.getCurrentItem())
										.getName();
					}
				}

				// The new code takes effect for every later request, and the list reloads from
				// page one on a worker thread.
				cityCode = code;
				progressBar.setVisibility(View.VISIBLE);
				titleView.setText(title);
				// 按照新的条件来更新界面内容
				new Thread() {
					@Override
					public void run() {
						loadFirstPage();
					}

				}.start();

			}
		});

	} // End initWheels

	/**
	 * 恢复轮盘的状态
	 */
	private void restoreWheelSelection() {
		// The title is split on "-" and each part is matched by name. Special regions read
		// "region-district"; others read "country-city-district". For example, "A-B-C" sets all
		// three wheels. The first name that matches wins, and a part with no match leaves its
		// wheel where it was.
		String[] titles = titleText.split("-");
		int len = titles.length;
		boolean specialRegion = PlaceRepository.isSpecialRegion(provinceCode);
		if (specialRegion) { // 特殊地区没有城市轮盘
			if (len == 1 || len == 2) {
				if (countries != null) {
					for (int i = 0; i < countries.size(); i++) {
						if (countries.get(i).getName().equals(titles[0])) {
							countryWheel.setCurrentItem(i);
							break;
						}
					}
				}
			}
			if (len == 2) {
				if (districts != null) {
					for (int i = 0; i < districts.size(); i++) {
						if (districts.get(i).getName().equals(titles[1])) {
							districtWheel.setCurrentItem(i);
							break;
						}
					}
				}
			}
		} else {
			if (len == 1 || len == 2 || len == 3) {
				if (countries != null) {
					for (int i = 0; i < countries.size(); i++) {
						if (countries.get(i).getName().equals(titles[0])) {
							countryWheel.setCurrentItem(i);
							break;
						}
					}
				}
			}

			if (len == 2 || len == 3) {
				if (cities != null) {
					for (int i = 0; i < cities.size(); i++) {
						if (cities.get(i).getName().equals(titles[1])) {
							cityWheel.setCurrentItem(i);
							break;
						}
					}
				}
			}

			if (len == 3) {
				if (districts != null) {
					for (int i = 0; i < districts.size(); i++) {
						if (districts.get(i).getName().equals(titles[2])) {
							districtWheel.setCurrentItem(i);
							break;
						}
					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
