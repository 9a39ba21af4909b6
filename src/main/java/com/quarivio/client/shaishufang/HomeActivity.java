/*
 * The home screen of a book-room app: a profile header, the user's shelves in a four-page pager
 * (status shelves and tag shelves, each shown twice), and a drawer gallery of favourite books.
 * Loading runs on background threads (the Job subclasses and two Runnables), which call the
 * blocking load methods; these fill fields such as myBooks, friendBooks and scanBooks and then
 * post numbered messages through sendMessage. HomeHandler handles those messages on the main
 * thread and rebuilds the views. Public static flags are read in onResume and onRestart to decide
 * what to reload when the screen comes back. The handler must exist before any thread starts, so
 * onCreate creates it just before starting the first loads.
 */
package com.quarivio.client.shaishufang;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.parse.BookTagParser;
import com.quarivio.client.shaishufang.parse.LoverListParser;
import com.quarivio.client.shaishufang.parse.MessageCountParser;
import com.quarivio.client.shaishufang.parse.UpgradeParser;
import com.quarivio.client.shaishufang.parse.UserParser;
import com.quarivio.client.shaishufang.parse.UserProfileParser;
import com.quarivio.client.shaishufang.util.ApiClient;
import com.quarivio.client.shaishufang.util.HttpManager;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.PageNames;
import com.quarivio.client.shaishufang.view.GalleryFlow;
import com.quarivio.client.shaishufang.view.ImageAdapter;
import com.quarivio.client.shaishufang.view.MyViewPager;
import com.quarivio.client.shaishufang.vo.BookGroup;
import com.quarivio.client.shaishufang.vo.LocationResult;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.ScanBook;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Log;
import com.tendcloud.tenddata.TCAgent;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.adapter.PageListAdapter;
import com.quarivio.client.shaishufang.extraactivity.DownloadActivity;
import com.quarivio.client.shaishufang.model.AlertCountModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.parse.UserNotice;
import com.quarivio.client.shaishufang.parse.UserNoticeParser;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.PicUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.apache.http.Header;

/**
 * The activity handles the bottom menu clicks itself in onClick; every other view gets a nested
 * static listener that keeps a reference to this activity.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the intent's new-user flag; the value "1" makes onCreate start NewUserLoadThread
	 * instead of ProfileLoadThread.
	 */
	private String newUserFlag;
	/**
	 * startLoginDialog prefers this nickname from the intent over the profile's userName.
	 */
	String intentNickname;


	//书的负封面图片
	public Bitmap blankBitmap;
	/**
	 * Avatar address from the intent; loadUserProfile fills it from the profile when it is empty,
	 * and startLoginDialog passes it on.
	 */
	String intentIconUrl;
	
	private String storeName;
	/**
	 * Set at the start of loadUserProfile and cleared on each of its early returns and again by
	 * handler cases 1 and 5.
	 */
	boolean loadingProfile=false;
	boolean loadingBooks=false;
	/**
	 * Makes the complete-info prompt (message 7) appear at most once; onSaveInstanceState keeps
	 * it, so the prompt does not return after the activity is recreated.
	 */
	private boolean completeInfoShown = false;

	/**
	 * Region codes from the profile; loadUserProfile turns empty codes into null, and also a
	 * county of "0", so later checks only need to test for null.
	 */
	String provinceCode;
	String cityCode;
	String countyCode;
	
	/**
	 * Public static so other code can set it; onResume starts SyncRunnable when it is set and then
	 * clears it.
	 */
	public static boolean pendingSync=false;
	/**
	 * Set by MessageEntryListener; onRestart then reloads the message count and favourites.
	 * onResume skips its own favourites reload while this is set, because onRestart has already
	 * started one.
	 */
	public static boolean needMessageRefresh = false;
	/**
	 * onRestart clears this and reloads profile and shelves through BooksReloadThread.
	 */
	public static boolean needRefreshBooks = false;
	/**
	 * Set by NewUserLoadThread; loadUserProfile clears it and saves the profile's region codes
	 * once.
	 */
	public static boolean needSaveLocation = false;
	/**
	 * onResume clears this flag before starting ResumeRefreshRunnable, so each request triggers
	 * one reload.
	 */
	public static boolean needRefreshAfterResume = false;
	/**
	 * Display name of the user's region, built by loadUserProfile and shown in the header by
	 * handler case 1 and onRestart.
	 */
	public static String locationName = "";
	public static String regionText = "";
	GalleryFlow gallery;
	/**
	 * Dot on the message entry; shown by message 13 or by AlertCountCallback when notifications
	 * wait.
	 */
	View messageAlertView;
	private ViewGroup floatGroup;
	/**
	 * Two page-indicator dots under the pager, created in onCreate and switched by
	 * PageChangeListener.
	 */
	ImageView[] floatImages;
	/**
	 * Digit drawables indexed by digit value, so numberRes[7] draws a 7. buildBookItem uses blue
	 * for tag shelves and other groups, green for the all-books group and yellow for the four
	 * reading-status groups.
	 */
	int[] blueNumberRes = {
			R.drawable.bnum0, R.drawable.bnum1,
			R.drawable.bnum2, R.drawable.bnum3,
			R.drawable.bnum4, R.drawable.bnum5,
			R.drawable.bnum6, R.drawable.bnum7,
			R.drawable.bnum8, R.drawable.bnum9, };

	int[] greenNumberRes = { R.drawable.gnum0,
			R.drawable.gnum1, R.drawable.gnum2,
			R.drawable.gnum3, R.drawable.gnum4,
			R.drawable.gnum5, R.drawable.gnum6,
			R.drawable.gnum7, R.drawable.gnum8,
			R.drawable.gnum9, };

	int[] yellowNumberRes = { R.drawable.ynum0,
			R.drawable.ynum1, R.drawable.ynum2,
			R.drawable.ynum3, R.drawable.ynum4,
			R.drawable.ynum5, R.drawable.ynum6,
			R.drawable.ynum7, R.drawable.ynum8,
			R.drawable.ynum9, };

	int pageIndex = 0;
	int itemCount = 0;
	int scrollPosition = 0;
	private boolean tagsLoaded = false;
	/**
	 * State of the favourites drawer; it starts collapsed, DrawerClickListener toggles it, and
	 * handler case 11 keeps the gallery hidden while it is collapsed.
	 */
	boolean drawerCollapsed = true;
	/**
	 * True while the drawer is open, so onResume reloads the favourites when the user comes back.
	 */
	boolean pendingLoverRefresh = false;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
	/**
	 * Shelf cover options: a border shape while loading or with no address, the default cover on
	 * failure, memory and disk caching, stretched to the exact view size, and RGB_565, which takes
	 * two bytes per pixel instead of four.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.shape_book_border)
			.showImageForEmptyUri(R.drawable.shape_book_border)
			.showImageOnFail(R.drawable.book_default_corver).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
			.delayBeforeLoading(100).build();


	/**
	 * The spinner is stopped by handler cases 1, 5 and the default case, and by both
	 * AlertCountCallback results.
	 */
	SwipeRefreshLayout swipeRefresh;
	/**
	 * Shown from onCreate until the first handler case that hides it.
	 */
	ProgressBar topProgress;

	/**
	 * 页面上的对象
	 */
	View headerView;
	View spaceView;
	/**
	 * The pager's height is set by hand to the content of the page shown, in fillBookPanels,
	 * fillTopPanels and PageChangeListener.
	 */
	MyViewPager viewPager;
	/**
	 * firstPage and thirdPage get the tag shelves (friendBooks), secondPage and fourthPage get the
	 * status shelves (myBooks); both pages of a pair receive identical rows.
	 */
	LinearLayout firstPage;
	LinearLayout secondPage;
	LinearLayout thirdPage;
	LinearLayout fourthPage;
	HomePagerAdapter pagerAdapter;
	ImageAdapter imageAdapter;
	private TextView messageCountText;

	TextView titleView;
	TextView centerText;


	/**
	 * Holds the finest usable region code, as chosen by chooseRegionCode.
	 */
	private String chosenRegion; 

	TextView nameText;
	ImageView vipImage;
	ImageView avatarView;
	TextView locationView;

	/**
	 * Number of favourites from the last loadLoverList; 0 when the list came back empty.
	 */
	int loverCount;

	ImageView backButtonIcon;
	View backButton;
	View setButton;

	private View shareBgView;
	EditText otherInput;

	/**
	 * The profile's user id; passed to the time line, search and shelf-list screens.
	 */
	String userId;

	AlertDialog dialog;
	ScrollView scrollView;

	String shareText="";
	/**
	 * Public static profile values from the last successful loadUserProfile; onRestart, the
	 * handler and AvatarClickListener read them.
	 */
	public static String userName;
	public static String avatarUrl;
	public static String userLocation;
	public static String userBirthday;
	public static String userStatus;

	/**
	 * Number of books without a reading status; a non-zero value adds an extra "unstated" group to
	 * myBooks.
	 */
	String unstatedBookCount;
	String unstatedFriendCount;
	String chosenRegionString = "";

	IWXAPI wxApi;

	ImageView drawerArrow;

	/**
	 * Favourites for the gallery; reorderScanBooks replaces it with the reordered list, and
	 * gallery positions index this list.
	 */
	ArrayList<ScanBook> scanBooks;
	/**
	 * Kept as a field because handler case 12 reads the version and download address from it after
	 * checkUpgrade returns.
	 */
	UpgradeParser upgradeParser;
	private MessageCountParser messageCountParser;
	UserParser userParser;

	EditText searchEdit;


	public static String intentBookKey="intent_book";


	private boolean reloadOnStart = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initKaiHttpHead();
		PushManager.getInstance().initialize(this.getApplicationContext());
		//当从通知栏点击过来的时候，跳到消息页面
		if(GexinSdkMsgReceiver.pendingPayload != null && !"".equals(GexinSdkMsgReceiver.pendingPayload)){
			Intent intent = new Intent(this, MessageBoxActivity.class);
			startActivity(intent);

			GexinSdkMsgReceiver.pendingPayload = null;
		}
		setContentView(R.layout.main_t);
		
		findViewById(R.id.llMyRoom).setOnClickListener(this);
		findViewById(R.id.llFriends).setOnClickListener(this);
		findViewById(R.id.llScan).setOnClickListener(this);
		ImageView ivFriends=(ImageView)findViewById(R.id.ivFriends);
		TextView tvFriends=(TextView)findViewById(R.id.tvFriends);
		// The friends tab is drawn unchecked in grey, since this screen is the user's own room.
		ivFriends.setImageResource(R.drawable.icon_menu_friends_trends_unchecked_big);
		tvFriends.setTextColor(Color.GRAY);
				
		//初始化书的负封面
		blankBitmap = null;

		// Creates the WeChat API object and registers the app id with it.
		wxApi = WXAPIFactory.createWXAPI(HomeActivity.this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		newUserFlag = getIntent().getStringExtra("shaishufang.newuser");
		intentNickname = getIntent().getStringExtra("shaishufang.newuser.nickname");
		intentIconUrl = getIntent().getStringExtra("shaishufang.iconurl");

		backButtonIcon = (ImageView) findViewById(R.id.back_button_iv);
		backButtonIcon.setImageResource(R.drawable.icon_home_msg_none);
		centerText = (TextView) findViewById(R.id.center_text);
		backButton = findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		// This listener is replaced by the one set on the same view further down, because a View
		// keeps only one click listener.
		backButton.setOnClickListener(new BackButtonListener(this));

		setButton = findViewById(R.id.set_button);
		setButton.setVisibility(View.INVISIBLE);
		setButton.setOnClickListener(new SetButtonListener(this));


		topProgress = (ProgressBar)findViewById(R.id.topbar_progress);
		// The top spinner stays visible until the first load posts a message that hides it.
		topProgress.setVisibility(View.VISIBLE);

		messageAlertView = findViewById(R.id.message_iv_alert);
		messageAlertView.setVisibility(View.GONE);
		messageCountText = (TextView)findViewById(R.id.bottommune_tv_mes_count);

		headerView = findViewById(R.id.include_main_head);
		// The header stays hidden until message 1 has filled in the name and region.
		headerView.setVisibility(View.GONE);
		spaceView = findViewById(R.id.space_temp);
		nameText = (TextView)findViewById(
				R.id.name);
		locationView = (TextView)findViewById(
				R.id.location);

		vipImage = (ImageView) findViewById(R.id.name_vip);


		avatarView=(ImageView)findViewById(R.id.tx);
		avatarView.setOnClickListener(new AvatarClickListener(this));

		// Replaces the exit listener set above, so a tap on this button opens the message box; the
		// back key still brings up the exit dialog.
		findViewById(R.id.back_button).setOnClickListener(new MessageEntryListener(this));

		findViewById(R.id.search_bg).setOnClickListener(new SearchClickListener(this));


		drawerArrow=(ImageView)findViewById(R.id.drawer_iv);
		if(drawerCollapsed)
			drawerArrow.setImageResource(R.drawable.drawer_down);
		else
			drawerArrow.setImageResource(R.drawable.drawer_up);

		findViewById(R.id.drawer_bg).setOnClickListener(new DrawerClickListener(this));

		shareBgView=findViewById(R.id.share_bg);
		shareBgView.setOnClickListener(new ShareClickListener(this));

		// Each page is a separate inflation of the same layout, so the four pages are distinct
		// views that can be filled independently.
		firstPage=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.view, viewPager, false);//1		
		secondPage=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.view, viewPager, false);//2
		thirdPage=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.view, viewPager, false);//3

		fourthPage=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.view, viewPager, false);//4

		viewPager = (MyViewPager) this.findViewById(R.id.listviews);

		initRefreshLayout();

		/*
		 *添加页面
		 */
		ArrayList<View> listViews = new ArrayList<View>();
		listViews.add(firstPage);	
		listViews.add(secondPage);	
		listViews.add(thirdPage);	
		listViews.add(fourthPage);

		// The adapter starts with an empty list; setViews fills it and notifies the pager.
		pagerAdapter = new HomePagerAdapter(this);

		viewPager.setAdapter(pagerAdapter);

		pagerAdapter.setViews(listViews);

		// Opens on page 1, a status-shelf page. The page listener is attached later, so this call
		// does not reach onPageSelected.
		viewPager.setCurrentItem(1);


		floatGroup = (ViewGroup) this.findViewById(R.id.floatGroup);
		// The dots stay hidden until the pager starts to scroll.
		setFloatVisibility(View.GONE);

		floatImages = new ImageView[2];
		Drawable onDraw=getResources().getDrawable(R.drawable.float_on);
		// The dots are square, sized to the intrinsic height of the "on" drawable, with 5-pixel
		// side margins.
		int floatSize=onDraw.getIntrinsicHeight();
		for (int i = 0; i < floatImages.length; i++) {
			tempFloatImage=new ImageView(this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(floatSize, floatSize);
			layoutParams.setMargins(5, 0, 5, 0);
			tempFloatImage.setLayoutParams(layoutParams);
			floatImages[i] = tempFloatImage;
			// Only the first dot starts lit, which matches page 1: onPageSelected lights dot
			// position - 1.
			if (i == 0) {
				floatImages[i].setBackgroundResource(R.drawable.float_on);
			} else {
				floatImages[i]
						.setBackgroundResource(R.drawable.float_off);
			}

			// 将imageView装入ViewGroup
			floatGroup.addView(floatImages[i]);
		}

		viewPager.setOnPageChangeListener(new PageChangeListener(this));


		gallery = (GalleryFlow) findViewById(R.id.gallery);

		gallery.setOnItemClickListener(new GalleryItemClickListener(this));
		bindTouchListeners();
		// Must run before any thread starts, because sendMessage obtains its messages from this
		// handler.
		handler = new HomeHandler(this);
		// A new user's avatar from the intent is shown only when an address was given; the profile
		// load runs in either case.
		if (null != newUserFlag && "1".equals(newUserFlag)) {
			if(null != intentIconUrl && !"".equals(intentIconUrl)){
				new NewUserAvatarThread(this).start();
			}
			new NewUserLoadThread(this).start();
		}else{
			new ProfileLoadThread(this).start();
		}


		// The message count and the upgrade and notice check run in parallel with the profile
		// load.
		new MessageCountThread(this).start();
		new StartupCheckThread(this).start();
	}

	/**
	 * Both the gallery and the pager switch pull-to-refresh off while a finger moves over them, so
	 * horizontal swipes do not start a refresh.
	 */
	private void bindTouchListeners() {
		gallery.setOnTouchListener(new GalleryTouchListener(this));

		viewPager.setOnTouchListener(new PagerTouchListener(this));
	}


	/**
	 * Called by NoticeResponseHandler when the notices contain id "1".
	 */
	final void openAgreeProtocol() {
		//查看用户协议
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, AgreeProtocolActivity.class);
		startActivity(intent);
	}


	/**
	 * Parses raw XML bytes with SAX into the parser's handler, which gets both content and error
	 * events. A failure is only printed, so the caller reads whatever the handler collected before
	 * it.
	 */
	final void parseXml(com.quarivio.client.shaishufang.parse.ApiResponse handler, byte[] data)  {
		//处理返回的xml
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// Every external entity resolves to empty input, so parsing never reads anything
			// beyond the given bytes.
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// 不加载外部实体
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.setContentHandler(handler.getHandler());
			xmlReader.setErrorHandler(handler.getHandler());
			xmlReader.parse(new InputSource(new ByteArrayInputStream(data)));

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initRefreshLayout() {

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The colour scheme is set only when SDK_INT is above 14; at 14 or below the layout keeps
		// its default colours.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;        // 获得系统版本
		if(currentapiVersion > 14){
			swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, 
					android.R.color.holo_red_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
		}
		swipeRefresh.setOnRefreshListener((new RefreshListener(this)));
	}

	@Override
	public void onResume() {

		Log.d("HomeActivity", "onResume");
		super.onResume();
		// Starts page timing for TCAgent; onPause ends it.
		TCAgent.onPageStart(this, PageNames.HOME);

		// Reloads the favourites on return while the drawer is open, unless needMessageRefresh has
		// already made onRestart start LoverReloadThread, which also loads them.
		if(pendingLoverRefresh && !needMessageRefresh){
			new LoverRefreshThread(this).start();
		}

		if(pendingSync){
			Thread thread = new Thread(new SyncRunnable(this));
			thread.start();
			pendingSync = false;
		}

		if(needRefreshAfterResume){

			needRefreshAfterResume = false;

			Thread thread = new Thread(new ResumeRefreshRunnable(this));
			thread.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, PageNames.HOME);
	}




	/**
	 * Blocking: runs on a background thread. One multi-request fetches the user profile and the
	 * book-room profile; the second query is URL-encoded so its own "&" does not split the outer
	 * query. For uid 42 the second part becomes uid%3D42%26undeal%3Dtrue.
	 */
	public void loadUserProfile() {
		loadingProfile = true;

		String uid = getUid();
		SSFLog.d(
				"HomeActivity", "uid=" + uid);
		SSFLog.d("HomeActivity", "password=***");
		String url = "http://203.0.113.1/index.php/api2/multi?requests=/api2/user/profile?uid="
				+ uid + ",/api2/bookroom/profile?"
				+ URLEncoder.encode("uid=" + uid + "&" + "undeal=true");

		UserProfileParser parser = new UserProfileParser();
		// The request blocks and fills the parser; failures are reported through parser.getError
		// rather than thrown.
		HttpManager.getInstance(this)
		.request(url, parser, this);

		//判断api有没有出错
		ErrorInfo response = parser.getError();
		// On an API error the message is shown as a toast and the shelves stay as they were.
		if (response != null) {
			loadingProfile=false;
			sendMessage(SEND_MESSAGE, response.getMessage());
			return;
		}


		if(null != parser.getUser()) {
			userId = parser.getUser()
					.getId();
			// Shares the id with other screens through BaseActivity.
			BaseActivity.meID = userId;
			userName = parser.getUser().getName();


			userLocation = parser.getUser().getLocation();

			provinceCode = parser.getUser().getProvince();
			cityCode = parser.getUser().getCity();
			countyCode = parser.getUser().getCounty();

			avatarUrl = parser.getUser().getAvatar();
			userBirthday = parser.getUser().getBirthday();


			//intent没有带头像地址时，使用资料里的头像
			if(null == intentIconUrl || "".equals(intentIconUrl) ){
				intentIconUrl = parser.getUser().getAvatar();
			}
			userStatus = parser.getUser().getStatus();
			// The email is cached only when none is stored yet, the profile has one and the status
			// is not "0"; startLoginDialog later prefills the dialog from these two entries.
			String email = AppPrefs.getString(this, "EMAIL", null);
			if(null == email || "".equals(email)){
				if (parser.getUser().getEmail() != null && ! parser.getUser().getEmail().equals("") && (userStatus != null && !"0".equals(userStatus))) {
					email = parser.getUser().getEmail();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("EMAIL", email);
					map.put("INPUT_PASSWORD", "PLACEHOLDER_PASSWORD");
					AppPrefs.save(this, map);
				}
			}

			
				
			// The avatar address is cached under "headurl" and loaded on its own thread.
			if(null != avatarUrl && !"".equals(avatarUrl)){
				AppPrefs.putString(getApplicationContext(), "headurl", avatarUrl);
				new AvatarLoadThread(this).start();
			}

			//空的区划代码按null处理
			if("".equals(provinceCode)){
				provinceCode = null;
			}

			if("".equals(cityCode)){
				cityCode = null;
			}

			if("".equals(countyCode) || "0".equals(countyCode)){
				countyCode = null;
			}

			// Saves the profile's codes as received, before the nulling above affects them, and
			// only once per flag.
			if(needSaveLocation){
				needSaveLocation = false;
				saveRegion(parser.getUser().getProvince(), parser.getUser().getCity(),
						parser.getUser().getCounty());
			}

			//没有省市区时，通过定位获取
			if(null == provinceCode && null == cityCode && null == countyCode){
				sendMessage(15, null);
				LocationResult result = HttpManager.getInstance(this).locate(locating(), this);
				if (result != null && result.getLocation() != null) {
					PlaceRepository.getInstance(this).updateLocation(result.getLocation(), this);
				}else{
					loadingProfile = false;
					if (!completeInfoShown) {
						sendMessage(7, null);
						completeInfoShown = true;
					}
					return;
				}


				if(null == email || "".equals(email) || null == userName || "".equals(userName)
						|| null == userLocation || "".equals(userLocation) || "0".equals(userStatus)){
					loadingProfile = false;
					if (!completeInfoShown) {
						sendMessage(7, null);
						completeInfoShown = true;
					}
					return;
				}

			}

			// For a special-region city the name comes from the province code, otherwise from the
			// city code; an unknown code leaves locationName unchanged.
			if (null != cityCode) {
				if (PlaceRepository.isSpecialRegion(cityCode)) {

					com.quarivio.client.shaishufang.vo.Region cityRegion = PlaceRepository.getInstance(this).getRegion(provinceCode);
					if (cityRegion != null)
						locationName = cityRegion.getName();
				} else {
					com.quarivio.client.shaishufang.vo.Region cityRegion = PlaceRepository.getInstance(this).getRegion(cityCode);
					if (cityRegion != null)
						locationName = cityRegion.getName();
				}
			}

			// The county name is appended after a "-" when a city or province name is already
			// there, so city "X" and county "Y" give "X-Y". The city code "980100" skips this
			// step.
			if (null != countyCode && !"980100".equals(cityCode)) {
				if (!"".equals(locationName)) {
					locationName += "-";
				}
				com.quarivio.client.shaishufang.vo.Region countyRegion = PlaceRepository.getInstance(this).getRegion(countyCode);
				if(countyRegion != null)locationName += countyRegion.getName();

			}

			//邮箱、用户名、所在地缺失或帐号未完善时，提示补全资料
			if(null == email || email.equals("") || null == userName || "".equals(userName)
					|| null == userLocation || "".equals(userLocation) || "0".equals(userStatus)){
				loadingProfile=false;
				if (!completeInfoShown) {
					sendMessage(7, null);
					completeInfoShown = true;
				}
				return;
			}
		}


		// Groups with a count of "0" are dropped. When none are left, messages 5 and 2 stop the
		// spinners and show the no-books toast.
		if(null !=parser.getBookGroups() &&parser.getBookGroups().size()>0){
			ArrayList<BookGroup> myBooksTemp=new ArrayList<BookGroup>();
			for (int i = 0; i < parser.getBookGroups()
					.size(); i++) {
				if(!"0".equals(parser.getBookGroups().get(i).getCount())){
					myBooksTemp.add(parser.getBookGroups().get(i));
				}
			}
			myBooks=myBooksTemp;
			if(myBooks.size() <= 0) {
				sendMessage(5, null);
				loadingProfile=false;
				sendMessage(2, getString(R.string.nobooks));
			}
			//未标状态的书单独作为一组
			unstatedBookCount = parser.getUnstatedCount();
			if(null != unstatedBookCount && !"".equals(unstatedBookCount)){
				if(!"0".equals(unstatedBookCount)){
					BookGroup unstatedGroup = new BookGroup();
					unstatedGroup.setName(getResources().getString(R.string.unstated));
					unstatedGroup.setCount(unstatedBookCount);
					ScanBook book = new ScanBook();
					book.setName(getResources().getString(R.string.unstated));
					unstatedGroup.books
					.add(book);
					myBooks.add(unstatedGroup);
				}
			}

		}else{
			sendMessage(5, null);
			loadingProfile=false;
			sendMessage(2, getString(R.string.nobooks));
		}
		// Message 1 is always sent here; it clears the status pages and refills them from myBooks.
		sendMessage(1, null);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs only when handler case 11 has created the gallery adapter.
		if(imageAdapter!=null){
			imageAdapter.createReflectedImages();
			imageAdapter.notifyDataSetChanged();
			System.gc();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("HomeActivity", "onRestart");
		// Restores the header text from the static profile values when the screen comes back.
		nameText.setText(userName);
		locationView.setText(locationName);

		// The flag is not cleared here; only loadLoverList clears it, and only when the favourites
		// list comes back empty.
		if(needMessageRefresh){
			topProgress.setVisibility(View.VISIBLE);
			new LoverReloadThread(this).start();

		}
		if(needRefreshBooks){
			// Cleared before the reload starts, so one request gives one reload.
			needRefreshBooks=false;
			topProgress.setVisibility(View.VISIBLE);
			new BooksReloadThread(this).start();
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so keys that are not passed to super are reported as consumed.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键弹出退出确认
			showExitDialog();
		} else if (keyCode != KeyEvent.KEYCODE_FOCUS
				&& keyCode != KeyEvent.KEYCODE_CAMERA
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_SEARCH) {
			handled = super.onKeyDown(keyCode, event);
		}
		// 对焦、拍照、菜单、搜索键直接拦截
		return handled;
	}

	/**
	 * Not cancelable: the user must choose. OK calls exit() and Cancel only closes the dialog.
	 */
	private void showExitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(HomeActivity.this);
		dialog.setMessage(getString(R.string.loginout_sure)).setCancelable(false)
		.setPositiveButton(getString(R.string.button_ok), new ExitConfirmListener(this))
		.setNegativeButton(getString(R.string.cancle), new ExitCancelListener(this)).show();
	}

	/**
	 * Opens the login and registration dialog prefilled with the cached email and password, the
	 * region codes, a nickname (the intent's before the profile's) and the avatar. Without a store
	 * name it uses the user name plus "的书房", so "Reader" gives "Reader的书房".
	 */
	private void startLoginDialog(String loginTag) {
		Intent intent=new Intent(this, LoginRegDialogActivity.class);
		intent.putExtra("shaishufang.update", true);
		//带入邮箱和密码
		String email=AppPrefs.getString(this,
				"EMAIL", "");
		if(null != email && !email.equals("")){
			intent.putExtra("shaishufang.email", email);
		}

		String password=AppPrefs.getString(this,
				"INPUT_PASSWORD", "");
		if(null !=password && !password.equals("")){
			intent.putExtra("shaishufang.password", password);
		}
		if(provinceCode != null && !provinceCode.equals("")) intent.putExtra("shaishufang.province", provinceCode);
		if(cityCode != null && !cityCode.equals("")) intent.putExtra("shaishufang.city", cityCode);
		if(countyCode != null && !countyCode.equals("")) intent.putExtra("shaishufang.county", countyCode);
		if(null != intentNickname){
			intent.putExtra("shaishufang.username", intentNickname);
		}else if(null != userName){
			intent.putExtra("shaishufang.username", userName);
		}
		if(null != storeName) intent.putExtra("shaishufang.storename", storeName);
		else if(null != userName) {
			intent.putExtra("shaishufang.storename", userName + "的书房");
		}

		if(null != intentIconUrl && !intentIconUrl.equals("")) {
			intent.putExtra("shaishufang.avatar", intentIconUrl);
		}
		startActivity(intent);
	}

	@Override
	protected void sendMessage(int what, String message) {
		// Any negative code is mapped to SEND_MESSAGE, so sendMessage(-5, "x") is handled like an
		// error toast.
		int mWhat=what;
		if(what<0)
			mWhat=SEND_MESSAGE;
		// The message goes to HomeHandler, which was created in onCreate and so runs on the main
		// thread, whichever thread calls this.
		Message msg = Message.obtain(handler, mWhat, message);
		if(msg!=null)
			msg.sendToTarget();
	}

	/**
	 * Draws a count with up to five digit images, filled from the right: image4 always holds the
	 * last digit and unused leading slots are hidden. "37" shows 3 in image3 and 7 in image4, with
	 * image0 to image2 gone. More than five digits show only the first five, so "123456" shows
	 * 12345. An empty or non-numeric count shows 0.
	 */
	public void showNumberImages(ImageView image0,ImageView image1,ImageView image2,ImageView image3,ImageView image4,int[] numberRes,String countStr){
		//计数图
		if(countStr.length()==0){
			image0.setVisibility(View.GONE);
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setImageResource(numberRes[0]);
		}else if(isNumeric(countStr)){
			// Every branch sets the visibility of all four leading slots, so a row reused with a
			// shorter count hides its old digits.
			if(countStr.length()==1){//只有1位数
				image0.setVisibility(View.GONE);
				image1.setVisibility(View.GONE);
				image2.setVisibility(View.GONE);
				image3.setVisibility(View.GONE);
				image4.setImageResource(numberRes[Integer.parseInt(countStr.substring(0))]);
			}else {
				if(countStr.length()==2){//有2位数
					image0.setVisibility(View.GONE);
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.VISIBLE);
					image3.setImageResource(numberRes[Integer.parseInt(countStr.substring(0,1))]);
					image4.setImageResource(numberRes[Integer.parseInt(countStr.substring(1,2))]);
				}
				if(countStr.length()==3){//有3位数
					image0.setVisibility(View.GONE);
					image1.setVisibility(View.GONE);					
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					image2.setImageResource(numberRes[Integer.parseInt(countStr.substring(0,1))]);
					image3.setImageResource(numberRes[Integer.parseInt(countStr.substring(1,2))]);
					image4.setImageResource(numberRes[Integer.parseInt(countStr.substring(2,3))]);
				}
				if(countStr.length()==4){//有4位数
					image0.setVisibility(View.GONE);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					image1.setImageResource(numberRes[Integer.parseInt(countStr.substring(0,1))]);
					image2.setImageResource(numberRes[Integer.parseInt(countStr.substring(1,2))]);
					image3.setImageResource(numberRes[Integer.parseInt(countStr.substring(2,3))]);
					image4.setImageResource(numberRes[Integer.parseInt(countStr.substring(3,4))]);
				}
				if(countStr.length()>4){//5位及以上，只显示前5位
					image0.setVisibility(View.VISIBLE);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					image0.setImageResource(numberRes[Integer.parseInt(countStr.substring(0,1))]);
					image1.setImageResource(numberRes[Integer.parseInt(countStr.substring(1,2))]);
					image2.setImageResource(numberRes[Integer.parseInt(countStr.substring(2,3))]);
					image3.setImageResource(numberRes[Integer.parseInt(countStr.substring(3,4))]);
					image4.setImageResource(numberRes[Integer.parseInt(countStr.substring(4,5))]);
				}
			}
		}else{//非数字
			image0.setVisibility(View.GONE);
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setImageResource(numberRes[0]);
		}
	}

	/**
	 * 处理省份代码、市代码、县代码，并存入缓存
	 */
	private void saveRegion(String province,String city,String county){
		// chosenRegion is updated before anything is cached.
		chooseRegionCode(province, city, county);
		// Each level caches its code, and its name when the region is known (an empty string when
		// the region has no name); an unknown region leaves its name entry unchanged.
		if (province != null) {
			AppPrefs.putString(this,
					"province",
					province);
			// Save province name
			com.quarivio.client.shaishufang.vo.Region provinceRegion = PlaceRepository.getInstance(this)
					.getRegion(province);
			if (provinceRegion != null) {
				String provinceSTR = provinceRegion.getName();
				if (provinceSTR != null) {
					AppPrefs.putString(this,
							"province_name",
							provinceSTR);
				} else {
					AppPrefs.putString(this,
							"province_name",
							"");
				}
			}
		}
		if (city != null) {
			AppPrefs.putString(this, "city",
					city);
			// Save city name
			com.quarivio.client.shaishufang.vo.Region cityRegion = PlaceRepository.getInstance(this).getRegion(
					city);
			if (cityRegion != null) {
				String citySTR = cityRegion.getName();
				if (citySTR != null) {
					AppPrefs.putString(this,
							"city_name",
							citySTR);
				} else {
					AppPrefs.putString(this,
							"city_name",
							"");
				}
			}
		}
		if (county != null) {
			AppPrefs.putString(this,
					"district",
					county);
			// Save region name
			com.quarivio.client.shaishufang.vo.Region regionRegion = PlaceRepository.getInstance(this).getRegion(
					county);
			if (regionRegion != null) {
				String regionSTR = regionRegion.getName();
				if (regionSTR != null) {
					AppPrefs.putString(this,
							"district_name",
							regionSTR);
				} else {
					AppPrefs.putString(this,
							"district_name",
							"");
				}
			}
		}

		// The "no" entry is "yes" only for a province that PlaceRepository marks as special,
		// otherwise "no".
		if(null != province && PlaceRepository.isSpecialRegion(province)) {
			AppPrefs.putString(this, "no", "yes");
		} else {
			AppPrefs.putString(this, "no",
					"no");
		}
		// Tells ShareActivity that a region has been saved.
		ShareActivity.locationSaved = true;
	}

	//加载最近扫描的书籍
	final void loadLoverList() {

		// Blocking; runs on a background thread started by a Job.
		LoverListParser request = new LoverListParser();
		HttpManager.getInstance(this)
		.request("http://203.0.113.1/index.php/api2/bookroom/lover/list?fmt=xml",
				request, this);


		//判断api有没有出错
		ErrorInfo response = request.getError();
		// On an API error only the toast is shown; scanBooks and the gallery keep their previous
		// state.
		if (response != null) {
			sendMessage(SEND_MESSAGE, response.getMessage());
			return;
		}

		scanBooks=request.getBooks();
		// An empty list posts 10, which hides the gallery, and clears needMessageRefresh; a
		// non-empty one posts 11, which builds the gallery.
		if (scanBooks == null || scanBooks.size() <= 0) {
			loverCount = 0;
			sendMessage(10, null);
			needMessageRefresh = false;
		} else {
			sendMessage(11, null);
			loverCount = scanBooks.size();
		}
	}

	// 交替排到两侧，返回中间位置
	private int reorderScanBooks(ArrayList<ScanBook> lastBooks) {
		int ret = 0;
		if (lastBooks != null && lastBooks.size() > 2) {
			int totalCount = lastBooks.size();
			ret = totalCount % 2 == 0 ? totalCount / 2 - 1 : (int) Math
					.floor(lastBooks.size() / 2);

			ArrayList<ScanBook> list = new ArrayList<ScanBook>();
			for (int i = 0; i < totalCount; i++) {
				if (i == 0) {
					list.add(lastBooks.get(i));
				} else if (i % 2 == 0) {
					list.add(0, lastBooks.get(i));
				} else {
					list.add(lastBooks.get(i));
				}
			}

			scanBooks = list;
		}
		return ret;
	}

	/**
	 * 加载图书的封面
	 */
	final void loadBookCovers() {
		Bitmap cover = null;
		for (int i = 0; i < scanBooks.size(); i++) {		
			if (imageAdapter == null) {
				continue;
			}
			cover = null;
			if (i < scanBooks.size()) {
				String imageURL=scanBooks.get(i).getUrl();
				if(imageURL==null || "".equals(imageURL) || "http://bookshelf.example/assets/books/none.png".equals(imageURL)){
					BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
							R.drawable.book_default_corver);
					cover = bd.getBitmap();
				}else{
					if (scanBooks.get(i).getImage() == null && scanBooks.get(i).getUrl() != null) {
						cover = getFavoritPicture(scanBooks.get(i).getUrl());
					}
				}
			}
			if(i < scanBooks.size()){

				String url = scanBooks.get(i).getUrl();
				boolean isNone = false;
				if(null == url || "".equals(url) || "http://bookshelf.example/assets/books/none.png".equals(url)){
					isNone = true;
				}
				// When the adapter reports a change, message 9 refreshes the gallery on the main
				// thread.
				if (imageAdapter
						.createReflectedImages(i, cover, isNone, scanBooks.get(i).getName())) {
					sendMessage(9, null);
				}
			}
		}

	}

	/**
	 * 检查最新版本
	 */
	final void checkUpgrade() {
		upgradeParser = new UpgradeParser();
				HttpManager.getInstance(this).request("http://203.0.113.1/index.php/api2/system/upgrade?platform=AND&version=3.7.0", upgradeParser, this);
		if(null == upgradeParser.getError()) {
			if (!"none".equals(upgradeParser.getStatus())) {
				sendMessage(12, null);
			}
		}
	}

	/**
	 * 消息条数
	 */
	final void checkMessageCount() {
		messageCountParser = new MessageCountParser();
		HttpManager.getInstance(this).request("http://203.0.113.1/index.php/api2/message/count",
				messageCountParser, this);
		if(null == messageCountParser.getError()) {
			String messageCount = messageCountParser.getCount();
			if (null != messageCount && !"0".equals(messageCount) && !"".equals(messageCount)) {
				sendMessage(13, messageCount);
			} else {
				sendMessage(14, messageCount);
			}
		}
	}

	// 选出最细一级的有效区划代码
	private void chooseRegionCode(String province, String city, String county) {

		if (county != null)
			chosenRegion = county;
		if (chosenRegion == null || "".equals(chosenRegion) || "0".equals(chosenRegion))
			chosenRegion = city;
		if (chosenRegion == null || "".equals(chosenRegion) || "0".equals(chosenRegion))
			chosenRegion = province;
		if (chosenRegion == null)
			chosenRegion = "";
	}

	/**
	 * 加载按标签分组的书籍列表
	 */
	public void loadBookTags() {

		String url = "http://203.0.113.1/index.php/api2/multi?requests=/api2/bookroom/profile?"

				+ URLEncoder.encode("show=tag" + "&&"  + "uid=" + getUid() + "&"+ "undeal=true&page_size=100");

		BookTagParser parser = new BookTagParser();
		HttpManager.getInstance(HomeActivity.this)
		.request(url, parser, this);

		//判断api有没有出错
		ErrorInfo response = parser.getError();
		if (response != null) {
			sendMessage(SEND_MESSAGE, response.getMessage());
			return;
		}

		if (parser != null && parser.getBookGroups() != null && parser.getBookGroups().size() > 0) {
			if(parser.getBookGroups() != null && parser.getBookGroups().size() > 0){
				ArrayList<BookGroup> listTemp=new ArrayList<BookGroup>();

				for (int i = 0; i < parser.getBookGroups()
						.size(); i++) {
					// Tags with a count of "0" are dropped; if none are left the no-books toast is
					// shown, and message 17 still follows.
					if(!"0".equals(parser.getBookGroups().get(i).getCount())){
						listTemp.add(parser.getBookGroups().get(i));
					}
				}
				friendBooks=listTemp;
				if(friendBooks.size() <= 0) {
					sendMessage(5, null);
					sendMessage(16, getString(R.string.nobooks));
				}
			}else{
				sendMessage(5, null);
				sendMessage(16, getString(R.string.nobooks));
			}
			unstatedFriendCount = parser.getUnstatedCount();
			if(null != unstatedFriendCount && !"".equals(unstatedFriendCount)){
				if(!"0".equals(unstatedFriendCount)){
					BookGroup unstatedGroup = new BookGroup();
					unstatedGroup.setName(getResources().getString(R.string.unstated));
					unstatedGroup.setCount(unstatedFriendCount);
					ScanBook book = new ScanBook();
					book.setName(getResources().getString(R.string.unstated));
					unstatedGroup.books
					.add(book);
					friendBooks.add(unstatedGroup);
				}
			}
			sendMessage(17, null);
		}else{
			sendMessage(16, getString(R.string.nobooks));
		}
	}

	/**
	 * Fills one shelf row: the coloured count digits, the shelf name, the names of its first four
	 * books, and a cover. Without a usable cover address the default cover is shown with the first
	 * book's name drawn on it.
	 */
	private View buildBookItem(View view, BookGroup group, boolean isTopBooks) {

		String countStr = group.getCount().toString();
		ImageView image0 = (ImageView) view
				.findViewById(R.id.num0);
		ImageView image1 = (ImageView) view
				.findViewById(R.id.num1);
		ImageView image2 = (ImageView) view
				.findViewById(R.id.num2);
		ImageView image3 = (ImageView) view
				.findViewById(R.id.num3);
		ImageView image4 = (ImageView) view
				.findViewById(R.id.num4);

		ImageView image5 = (ImageView) view.findViewById(R.id.book);
		if(group.getName().equals( getString(R.string.allbooks))){
			showNumberImages(image0, image1, image2, image3,
					image4, greenNumberRes, countStr);
		}else{
			String name=group.getName();
			if(name.equals( getString(R.string.havereadbooks))
					|| name.equals( getString(R.string.wanttoreadbooks))
					|| name.equals( getString(R.string.neverbooks))
					|| name.equals( getString(R.string.readingbooks))){
				showNumberImages(image0, image1, image2, image3,
						image4, yellowNumberRes, countStr);
			}else{
				showNumberImages(image0, image1, image2, image3,
						image4, blueNumberRes, countStr);
			}
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		TextView names = (TextView) view
				.findViewById(R.id.names);

		String bookName = group.getName();
		name.setText(bookName);

		// Joins up to four names with "、" and removes the trailing separator, so books A, B and C
		// give "A、B、C".
		StringBuffer buf=new StringBuffer();
		for (int i = 0; i < 4; i++) {
			//防止越界
			if(group.getBooks().size() > i){
				buf.append(group.getBooks()
						.get(i).getName()+"、");
			}

		}
		String note=buf.toString();
		if(note!=null && note.length()>0)
			names.setText(note.substring(0, note.length()-1));
		else
			names.setText("");
		String topbookName = "";
		if(group.getBooks().size() > 0) {
			topbookName = group.getBooks().get(0).getName();
		}
		TextView  bookname = (TextView)view.findViewById(R.id.book_detail_iv_bookname);

		View line = view.findViewById(R.id.book_detail_iv_nocover_bg);

		String imageURL =group.getImageUrl();
		// An empty address or the no-cover address both fall back to the default cover with the
		// name overlay.
		if(!"".equals(imageURL) && null != imageURL){
			if(!"http://bookshelf.example/assets/books/none.png".equals(imageURL)){
				imageloader.displayImage(group.getImageUrl(), image5, imageOptions);
				line.setVisibility(View.GONE);
			}else{
				bookname.setText(topbookName);
				image5.setImageResource(R.drawable.book_default_corver);
				line.setVisibility(View.VISIBLE);
			}
		}else{
			bookname.setText(topbookName);
			image5.setImageResource(R.drawable.book_default_corver);
			line.setVisibility(View.VISIBLE);
		}

		//处理点击后传参跳转
		String bid = group.getBid();
		String isbn =group.getIsbn();
		view.setOnClickListener(new BookItemClickListener(this,
				bookName, isTopBooks, bid, isbn));
		return view;
	}

	private ImageView tempFloatImage;
	/**
	 * myBooks holds the status groups and friendBooks the tag groups; each is filled by its load
	 * method and drawn by a handler case.
	 */
	ArrayList<BookGroup> myBooks;
	ArrayList<BookGroup> friendBooks;
	/**
	 * Static heights used by PageChangeListener: pageOneHeight for the status pages (positions 1
	 * and 3), pageTwoHeight for the tag pages (positions 0 and 2).
	 */
	static int pageOneHeight = 0;
	static int pageTwoHeight = 1;

	//类型、出版社填入方法
	final void fillBookPanels(ArrayList<BookGroup> myBooks) {
		if (myBooks != null) {
			int taga = 0;
			for (int i = 0; i < myBooks.size(); i++) {

				View second  = LayoutInflater.from(this).inflate(R.layout.main_t_item
						, secondPage,false);
				second = buildBookItem(second,
						myBooks.get(i), false);
				secondPage.addView(second);

				View fourth  = LayoutInflater.from(this).inflate(R.layout.main_t_item
						, fourthPage,false);
				fourth = buildBookItem(fourth,
						myBooks.get(i), false);
				fourthPage.addView(fourth);

				second.measure(0, 0);
				taga = taga + second.getMeasuredHeight();
			}

			pageOneHeight = taga;
			int currentItem = viewPager.getCurrentItem();
			if (currentItem == 1 || currentItem == 3) {

				ViewGroup.LayoutParams linearParams = viewPager.getLayoutParams();

				linearParams.height = taga;
				pageOneHeight = taga;

				viewPager.setLayoutParams(linearParams);
			}

		}
	}

	/**
	 * Same as fillBookPanels for the tag pages. The pager is only made taller, never shorter, when
	 * a tag page is showing.
	 */
	final void fillTopPanels(ArrayList<BookGroup> recentBooks) {
		if (recentBooks != null) {
			int taga = 0;
			for (int i = 0; i < recentBooks.size(); i++) {


				View async = LayoutInflater.from(this).inflate(R.layout.main_t_item
						, firstPage,false);
				async = buildBookItem(async,
						recentBooks.get(i), true);
				firstPage.addView(async);

				View mysync = LayoutInflater.from(this).inflate(R.layout.main_t_item
						, thirdPage,false);
				mysync = buildBookItem(mysync,
						recentBooks.get(i), true);
				thirdPage.addView(mysync);

				async.measure(0, 0);
				taga = taga + async.getMeasuredHeight();
			}

			ViewGroup.LayoutParams linearParams = firstPage
					.getLayoutParams();

			// When the page has no layout params yet, only pageTwoHeight records the height.
			if (linearParams != null) {
				linearParams.height = taga;
				firstPage.setLayoutParams(linearParams);
				thirdPage.setLayoutParams(linearParams);
			}

			pageTwoHeight = taga;

			int currentItem = viewPager.getCurrentItem();

			if (currentItem == 0 || currentItem == 2) {
				ViewGroup.LayoutParams currentParams = viewPager.getLayoutParams();

				if (thirdPage.getLayoutParams().height > currentParams.height) {
					currentParams.height = thirdPage.getLayoutParams().height;
					viewPager.setLayoutParams(currentParams);
				}
			}
		}
	}


	/**
	 * 保存补全资料提示是否已弹出
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("complete_info", completeInfoShown);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);



		//获取补全资料提示是否已经弹出过
		completeInfoShown = savedInstanceState.getBoolean("complete_info");

	}

	/**
	 * Finds the group if it is not bound yet, so the method works whatever the call order.
	 */
	private void setFloatVisibility(int visability){
		if(null == floatGroup){
			floatGroup = (ViewGroup) this.findViewById(R.id.floatGroup);
		}
		floatGroup.setVisibility(visability);
	}

	/**
	 * Every call builds a new async client with basic authentication from the cached NAME and
	 * PASSWORD entries.
	 */
	private AsyncHttpClient createHttpClient() {
		String name = AppPrefs.getString(this,
				"NAME", null);
		String password = AppPrefs.getString(this,
				"PASSWORD", null);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setBasicAuth(name, password);
		return httpClient;
	}

	/**
	 * 获取公共通知
	 */
	final void loadPublicNotice() {
		AsyncHttpClient httpClient = createHttpClient();
		// The address passes through ServerSetting.rewrite; NoticeResponseHandler handles the
		// answer.
		httpClient.get(ServerSetting.rewrite("http://203.0.113.1/api2/publictimeline/usernotice"),
				new NoticeResponseHandler(
						HomeActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llMyRoom:
			// 滚动到页面顶部
			scrollView.scrollTo(10, 10);
			break;
		case R.id.llScan:
			Intent intent = new Intent(HomeActivity.this, CaptureActivity2.class);
			intent.setAction("com.google.zxing.client.android.SCAN");
			// Starts the scanner with the ZXing SCAN action and request code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.llFriends:
			Intent intent2 = new Intent(HomeActivity.this, SharingActivity.class);
			// REORDER_TO_FRONT brings an existing SharingActivity forward instead of stacking a
			// new one.
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent2);
			
			break;
		}
	}

	final void loadAlertCount() {
		// The spinner runs until AlertCountCallback gets either result.
		swipeRefresh.setRefreshing(true);
		ApiClient.get(this, "/api2/alert/count?fmt=json",
				new AlertCountCallback(this));

	}

	/** The cover of a favourite book, from the image loader's caches or the network. */
	private Bitmap getFavoritPicture(String url) {
		return getPicture(url, 1);
	}

	/** The device's last known position (network, else GPS); null without one or without the permission. */
	private Location locating() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location != null ? location : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Results of the loading threads: -1 error, 1 profile and shelves, 2 and 16 no books, 5 done,
	 * 7 profile incomplete, 9 a cover, 10 and 11 favourites, 12 upgrade, 13 and 14 message count,
	 * 15 locating, 17 shelves by tag.
	 */
	static class HomeHandler extends Handler {
		/**
		 * Holds a strong reference to the activity for as long as the handler lives.
		 */
		private final HomeActivity activity;

		HomeHandler(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				activity.headerView.setVisibility(View.VISIBLE);
				activity.nameText.setText(userName);
				activity.locationView.setText(locationName);
				// Both pages are cleared first because fillBookPanels only appends rows.
				activity.secondPage.removeAllViews();
				activity.fourthPage.removeAllViews();
				activity.fillBookPanels(activity.myBooks);
				// falls through: the loading is done
			case 5:
				activity.loadingProfile = false;
				activity.topProgress.setVisibility(View.GONE);
				activity.swipeRefresh.setRefreshing(false);
				break;
			case 7:
				activity.startLoginDialog("complete_info");
				break;
			case 9:
				if (activity.imageAdapter != null)
					activity.imageAdapter.notifyDataSetChanged();
				break;
			case 10:
				activity.topProgress.setVisibility(View.GONE);
				activity.gallery.setVisibility(View.GONE);
				break;
			case 11:
				activity.topProgress.setVisibility(View.GONE);
				// The adapter is sized to the favourites count. Covers load on a new thread
				// because pictures may come from the network.
				activity.imageAdapter = new ImageAdapter(activity, activity.scanBooks.size());
				activity.imageAdapter.createReflectedImages();
				activity.gallery.setAdapter(activity.imageAdapter);
				activity.gallery.setSelection(activity.reorderScanBooks(activity.scanBooks));
				// The gallery stays hidden while the drawer is collapsed, even though it is
				// filled.
				activity.gallery.setVisibility(activity.drawerCollapsed ? View.GONE : View.VISIBLE);
				new Thread() {
					public void run() {
						activity.loadBookCovers();
					}
				}.start();
				break;
			case 12:
				new AlertDialog.Builder(activity).setTitle(R.string.shell_upgrade_title)
						.setMessage(activity.upgradeParser.getVersion())
						.setNegativeButton(R.string.cancle, null)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// DownloadActivity reads the download address from its static
								// field.
								DownloadActivity.downloadUrl = activity.upgradeParser.getDownloadUrl();
								activity.startActivity(new Intent(activity, DownloadActivity.class));
							}
						}).show();
				break;
			case 13:
				activity.messageAlertView.setVisibility(View.VISIBLE);
				// The message carries the count string from checkMessageCount.
				activity.messageCountText.setText((String) msg.obj);
				break;
			case 14:
				activity.messageAlertView.setVisibility(View.GONE);
				// With no messages waiting, the alert count may still show the dot again.
				activity.loadAlertCount();
				break;
			case 15:
				activity.locationView.setText(R.string.position_tag);
				break;
			case 17:
				activity.tagsLoaded = true;
				// The tag pages are cleared before fillTopPanels appends new rows.
				activity.firstPage.removeAllViews();
				activity.thirdPage.removeAllViews();
				activity.fillTopPanels(activity.friendBooks);
				break;
			default: // -1 errors, 2 and 16 no books
				activity.topProgress.setVisibility(View.GONE);
				activity.swipeRefresh.setRefreshing(false);
				if (msg.obj != null)
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The four pages of shelves: by tag and by status, each twice so that the pager wraps. */
	static class HomePagerAdapter extends PageListAdapter {
		private final ArrayList<View> views;

		HomePagerAdapter(HomeActivity activity) {
			this(new ArrayList<View>());
		}

		private HomePagerAdapter(ArrayList<View> views) {
			super(views);
			this.views = views;
		}

		/**
		 * Replaces the page list in place and notifies the pager.
		 */
		void setViews(List<View> pages) {
			views.clear();
			views.addAll(pages);
			notifyDataSetChanged();
		}
	}

	/**
	 * Base for click listeners that reach back into the activity.
	 */
	abstract static class Click implements View.OnClickListener {
		final HomeActivity activity;

		Click(HomeActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Base for the loading threads; their run methods call the blocking load methods off the main
	 * thread.
	 */
	abstract static class Job extends Thread {
		final HomeActivity activity;

		Job(HomeActivity activity) {
			this.activity = activity;
		}
	}

	static class BackButtonListener extends Click {
		BackButtonListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.showExitDialog();
		}
	}

	static class SetButtonListener extends Click {
		SetButtonListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.startActivity(new Intent(activity, SetActivity.class));
		}
	}

	/** My time line. */
	static class AvatarClickListener extends Click {
		AvatarClickListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// Passes the profile's id together with the static avatar and name.
			UserModel user = new UserModel();
			user.setUid(activity.userId);
			user.setHeadurl(avatarUrl);
			user.setUsername(userName);
			activity.startActivity(new Intent(activity, MyTimeLineActivity.class).putExtra("user", user));
		}
	}

	/** The message box; the count is checked again on the way back. */
	static class MessageEntryListener extends Click {
		MessageEntryListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			// Makes onRestart reload the message count and the favourites when the user returns.
			needMessageRefresh = true;
			activity.startActivity(new Intent(activity, MessageBoxActivity.class));
		}
	}

	/** Search in my books. */
	static class SearchClickListener extends Click {
		SearchClickListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			SearchResultActivity.userId = activity.userId;
			activity.startActivity(new Intent(activity, SearchResultActivity.class));
		}
	}

	/** Opens or closes the gallery of favourite books; it loads when first opened. */
	static class DrawerClickListener extends Click {
		DrawerClickListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.drawerCollapsed = !activity.drawerCollapsed;
			// pendingLoverRefresh follows the open state, so onResume reloads the favourites only
			// while the drawer is open.
			activity.pendingLoverRefresh = !activity.drawerCollapsed;
			activity.drawerArrow.setImageResource(activity.drawerCollapsed ? R.drawable.drawer_down : R.drawable.drawer_up);
			activity.gallery.setVisibility(activity.drawerCollapsed ? View.GONE : View.VISIBLE);
			// Only the first opening loads the favourites; later openings reuse scanBooks.
			if (!activity.drawerCollapsed && activity.scanBooks == null)
				new LoverRefreshThread(activity).start();
		}
	}

	static class ShareClickListener extends Click {
		ShareClickListener(HomeActivity activity) {
			super(activity);
		}

		public void onClick(View v) {
			activity.startActivity(new Intent(activity, ShareBooksActivity2.class).putExtra("isFrom", "HomeActivity"));
		}
	}

	/** A shelf row: the books of that category or tag; the unstated ones have their own list. */
	static class BookItemClickListener extends Click {
		private final String name;
		private final boolean isTag;

		/** bid and isbn are the cover book's; the list needs only the shelf's name. */
		BookItemClickListener(HomeActivity activity, String name, boolean isTag, String bid, String isbn) {
			super(activity);
			this.name = name;
			this.isTag = isTag;
		}

		public void onClick(View v) {
			// The unstated group is recognised by its name alone, the same text that
			// loadUserProfile and loadBookTags give it.
			boolean unstated = activity.getString(R.string.unstated).equals(name);
			Intent intent = new Intent(activity, unstated ? UnKownBooksActivity.class : MyClassActivity.class);
			intent.putExtra("shaishufang.uid", activity.userId);
			intent.putExtra("shaishufang.categoryname", name);
			intent.putExtra("shaishufang.shortcategory", name);
			intent.putExtra("shaishufang.Category", "Category");
			// Tag rows are marked with from = "icon"; status rows are not.
			if (isTag)
				intent.putExtra("shaishufang.from", "icon");
			intent.putExtra("shaishufang.ismyroom", "true");
			activity.startActivity(intent);
		}
	}

	/** A favourite book in the gallery opens its detail. */
	static class GalleryItemClickListener implements AdapterView.OnItemClickListener {
		private final HomeActivity activity;

		GalleryItemClickListener(HomeActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(activity, BookDetailActivity.class);
			// The position indexes scanBooks, which is in the same order as the gallery after
			// reorderScanBooks.
			intent.putExtra("shaishufang.bid", activity.scanBooks.get(position).getBid());
			intent.putExtra("shaishufang.isbn", activity.scanBooks.get(position).getIsbn());
			intent.putExtra("shaishufang.isMy", "true");
			activity.startActivity(intent);
		}
	}

	/** Pull to refresh stays off while a finger moves over the pager or the gallery. */
	static class PagerTouchListener implements View.OnTouchListener {
		final HomeActivity activity;

		PagerTouchListener(HomeActivity activity) {
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Down and move disable the refresh, up or cancel enable it again. Returning false
			// lets the view handle the touch as usual.
			activity.swipeRefresh.setEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
			return false;
		}
	}

	static class GalleryTouchListener extends PagerTouchListener {
		GalleryTouchListener(HomeActivity activity) {
			super(activity);
		}
	}

	/** The pager takes the height of the page shown; the dots show while it moves. */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private final HomeActivity activity;

		PageChangeListener(HomeActivity activity) {
			this.activity = activity;
		}

		public void onPageSelected(int position) {
			ViewGroup.LayoutParams params = activity.viewPager.getLayoutParams();
			// Status pages (1 and 3) take pageOneHeight and tag pages (0 and 2) take
			// pageTwoHeight.
			params.height = position == 1 || position == 3 ? pageOneHeight : pageTwoHeight;
			activity.viewPager.setLayoutParams(params);
			// Dot position - 1 lights up: page 1 lights dot 0, page 2 lights dot 1, and pages 0
			// and 3 light none.
			for (int i = 0; i < activity.floatImages.length; i++)
				activity.floatImages[i].setBackgroundResource(position - 1 == i ? R.drawable.float_on : R.drawable.float_off);
		}

		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
			// The dots show while the pager is dragged or settling and hide when it is idle.
			activity.setFloatVisibility(state == ViewPager.SCROLL_STATE_IDLE ? View.GONE : View.VISIBLE);
		}
	}

	static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		private final HomeActivity activity;

		RefreshListener(HomeActivity activity) {
			this.activity = activity;
		}

		/**
		 * Shelves and the message count reload in parallel; each stops the spinner through its own
		 * messages.
		 */
		public void onRefresh() {
			new BooksReloadThread(activity).start();
			new MessageCountThread(activity).start();
		}
	}

	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final HomeActivity activity;

		ExitConfirmListener(HomeActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			activity.exit();
		}
	}

	static class ExitCancelListener implements DialogInterface.OnClickListener {
		ExitCancelListener(HomeActivity activity) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	/** My profile, shelves, shelves by tag and favourites, one after the other. */
	static class ProfileLoadThread extends Job {
		ProfileLoadThread(HomeActivity activity) {
			super(activity);
		}

		/**
		 * Runs in order on one thread. Tags and favourites still load when loadUserProfile returns
		 * early.
		 */
		public void run() {
			activity.loadUserProfile();
			activity.loadBookTags();
			activity.loadLoverList();
		}
	}

	/** A new user's region, given at sign-up, is saved once the profile is in. */
	static class NewUserLoadThread extends ProfileLoadThread {
		NewUserLoadThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			// Set before the load so that loadUserProfile saves the profile's region once.
			needSaveLocation = true;
			super.run();
		}
	}

	/** A new user's avatar from the sign-up (a third party's picture), shown until the profile's. */
	static class NewUserAvatarThread extends Job {
		NewUserAvatarThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			showAvatar(activity, activity.intentIconUrl);
		}

		static void showAvatar(final HomeActivity activity, String url) {
			// The picture is fetched on this thread and set on the main thread with rounded
			// corners; a null picture leaves the avatar unchanged.
			final Bitmap bitmap = activity.getPicture(url, 0);
			if (bitmap != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.avatarView.setImageBitmap(PicUtil.getRoundedCornerBitmap(bitmap));
					}
				});
			}
		}
	}

	static class AvatarLoadThread extends Job {
		AvatarLoadThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			// Uses the static avatarUrl as it is when the thread runs.
			NewUserAvatarThread.showAvatar(activity, avatarUrl);
		}
	}

	/** Back to the screen after a book changed: my shelves again. */
	static class BooksReloadThread extends Job {
		BooksReloadThread(HomeActivity activity) {
			super(activity);
		}

		/**
		 * Reloads the profile and both shelf sets; the favourites are left as they are.
		 */
		public void run() {
			activity.loadUserProfile();
			activity.loadBookTags();
		}
	}

	static class LoverRefreshThread extends Job {
		LoverRefreshThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			activity.loadLoverList();
		}
	}

	/** Back from the message box: the count and the favourites again. */
	static class LoverReloadThread extends Job {
		LoverReloadThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			activity.checkMessageCount();
			activity.loadLoverList();
		}
	}

	static class MessageCountThread extends Job {
		MessageCountThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			activity.checkMessageCount();
		}
	}

	/**
	 * The upgrade check, then the server's notices (one asks to agree to the protocol); async-http
	 * answers on the thread that asks, which must be the main one.
	 */
	static class StartupCheckThread extends Job {
		StartupCheckThread(HomeActivity activity) {
			super(activity);
		}

		public void run() {
			// checkUpgrade blocks this thread first, so the notices are requested only after the
			// upgrade answer.
			activity.checkUpgrade();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.loadPublicNotice();
				}
			});
		}
	}

	/** After a sync with another site my books changed. */
	static class SyncRunnable implements Runnable {
		private final HomeActivity activity;

		SyncRunnable(HomeActivity activity) {
			this.activity = activity;
		}

		/**
		 * onResume wraps this in a Thread, so these blocking loads run off the main thread.
		 */
		public void run() {
			activity.loadUserProfile();
			activity.loadBookTags();
		}
	}

	static class ResumeRefreshRunnable extends SyncRunnable {
		ResumeRefreshRunnable(HomeActivity activity) {
			super(activity);
		}
	}

	/** Notice "1" is the user protocol to agree to. */
	static class NoticeResponseHandler extends AsyncHttpResponseHandler {
		private final HomeActivity activity;

		NoticeResponseHandler(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			UserNoticeParser parser = new UserNoticeParser();
			// The raw body is parsed as XML; the protocol screen opens at most once, for the first
			// notice with id "1".
			activity.parseXml(parser, body);
			for (UserNotice notice : parser.getNotices()) {
				if ("1".equals(notice.getN_id())) {
					activity.openAgreeProtocol();
					break;
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		}
	}

	/** Notifications or interactions waiting also light the message entry. */
	static class AlertCountCallback extends TextHttpResponseHandler {
		private final HomeActivity activity;

		AlertCountCallback(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			// The spinner stops on success and on failure alike.
			activity.swipeRefresh.setRefreshing(false);
			BaseModel<AlertCountModel> model = JsonUtils.fromJson(response, new TypeToken<BaseModel<AlertCountModel>>() {
			});
			// Only code "10000" with a result changes the dot: it shows when either count is above
			// zero, so notify "0" and interaction "3" show it, and both "0" hide it.
			if (model != null && "10000".equals(model.getCode()) && model.getResult() != null) {
				boolean waiting = Integer.parseInt(model.getResult().getNotify()) > 0
						|| Integer.parseInt(model.getResult().getInteraction()) > 0;
				activity.messageAlertView.setVisibility(waiting ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
			activity.swipeRefresh.setRefreshing(false);
		}
	}
}
