/*
 * Hosts the main screen, whose bottom tabs swap HomeFragment and SharingFragment inside
 * R.id.flContent and whose scan button opens CaptureActivity. onCreate first builds the shared
 * HTTP identification header, then wires the views and adds HomeFragment, then starts two
 * background requests. One is a notice check that can open AgreeProtocolActivity; the other is a
 * weekly upgrade check that can open UpgradeActivity. Fragments are found by tag, and each tag is
 * the fragment's simple class name, so switchFragment only sees fragments added under that tag.
 * Back never pops fragments; it asks for confirmation and then ends the whole process.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.fragment.HomeFragment;
import com.quarivio.client.shaishufang.fragment.SharingFragment;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.UpgradeBean;
import com.quarivio.client.shaishufang.parse.UserNotice;
import com.quarivio.client.shaishufang.parse.UserNoticeParser;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * 消息列表和书架显示的Activity
 *
 */
public class SharingActivity extends BaseActivity implements View.OnClickListener {

	private List<Fragment> fragments;

	private TextView myRoomLabel;

	private TextView friendsLabel;

	private ImageView myRoomIcon;

	private ImageView friendsIcon;

	private SharingFragment sharingFragment;

	private String tag = SharingActivity.class.getSimpleName();
	
	Intent lastIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(tag);
		// Runs before initViews and initFragments so the header is already in HttpUtils and
		// Network when the first requests go out.
		initKaiHttpHead();
		setContentView(R.layout.activity_sharing);

		initViews();
		initFragments();
		initState();
	}

	@Override
	protected void initKaiHttpHead() {
		// 初始化KAIHttp Head
		StringBuilder sb = new StringBuilder();
		// The header is space-separated: the fixed app token, the Android release, the model in
		// parentheses, then width x height, then a trailing " -".
		sb.append("shaishufang 10 3.8.7/20170122").append(" ");
		sb.append(Build.VERSION.RELEASE + " ");
		sb.append("(" + Build.MODEL + ")").append(" ");

		// 分辨率，先取屏幕宽度 如果不是480x800以上就非高清
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		sb.append(outMetrics.widthPixels).append("x").append(outMetrics.heightPixels);

		sb.append(" -");
		// All three tests must pass. For example, 720x1280 at 320 dpi sets isHDPI, and 480x800 at
		// 240 dpi also passes because DENSITY_HIGH is 240, but 320x480 does not. The flag is only
		// ever set to true here.
		if (outMetrics.widthPixels >= 480 && outMetrics.heightPixels >= 800 && outMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			Network.isHDPI = true;
		}

		SSFLog.i("BaseActivity", sb.toString());

		// Both HTTP helpers keep the same header string in a static field.
		HttpUtils.kai_head = sb.toString();
		Network.kai_head = sb.toString();
	}

	/**
	 * Highlights the My Room tab and greys Friends, then hides SharingFragment and shows
	 * HomeFragment. If no SharingFragment was ever added, only the colours change and the content
	 * stays.
	 */
	private void showMyRoom() {
		myRoomIcon.setImageResource(R.mipmap.icon_menu_room_chcked_big);
		myRoomLabel.setTextColor(0xFF7F9B73);
		friendsIcon.setImageResource(R.mipmap.icon_menu_friends_trends_unchecked_big);
		friendsLabel.setTextColor(Color.GRAY);
		HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
		if (f != null) {
		}
		switchFragment(SharingFragment.class, HomeFragment.class, null);
	}

	/**
	 * Fills the list and starts both network checks; switchFragment finds fragments by tag and
	 * does not read this list or sharingFragment.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		
		sharingFragment = new SharingFragment();
		
		HomeFragment messageFragment = new HomeFragment();
		fragments.add(messageFragment);
		fragments.add(sharingFragment);
		
		//加载服务器通告
		loadUserNotices();
		//检查更新
		checkUpgrade();
	}

	private void checkUpgrade() {
		// The stored time defaults to 0, so with no saved value the elapsed time is the whole
		// current epoch and the check runs.
		long lastNoticeTime = AppPrefs.getLong(this, "lastNoticeTime", 0L);
		// 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week, which still fits in an int, so the
		// product is exact before it is compared with the long difference.
		if (System.currentTimeMillis() - lastNoticeTime >= 7 * 24 * 3600 * 1000) {
			RequestParams params = new RequestParams();
			params.add("fmt", "json");
			params.add("platform", "and");
			params.add("version", "3.8.7");
			HttpUtils.get(this, "/api2/system/upgrade", params, new SSFResponseHandler(this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					SSFLog.i(tag, content);
					BaseModel<UpgradeBean> respModel = JsonUtils.fromJson(content,
							new TypeToken<BaseModel<UpgradeBean>>() {
							});
					// Only a parsed response whose code is exactly "10000" is acted on; any other
					// code or unparseable JSON goes straight on to super.onSuccess.
					if (respModel != null && "10000".equals(respModel.getCode())) {
						UpgradeBean bean = respModel.getResult();
						// Action "none" returns early, which also skips super.onSuccess. Any other
						// action opens UpgradeActivity with the bean as the "upgrade" extra.
						if ("none".equals(bean.getAction())) {
							return;
						}
						Intent intent = new Intent(SharingActivity.this, UpgradeActivity.class);
						intent.putExtra("upgrade", bean);
						startActivity(intent);
					}
					super.onSuccess(statusCode, headers, content);
				}
			});
		}
	}

	private void initState() {

	}

	@Override
	public void onClick(View view) {
		// Each tab click sends its event id to TCAgent before the UI changes.
		switch (view.getId()) {
		case R.id.rl_notices:
			// Hides the notice and stores the flag, so initViews does not attach this listener on
			// later launches.
			findViewById(R.id.rl_notices).setVisibility(View.GONE);
			AppPrefs.putBoolean(getApplication(), "boolean_add_first_book_notice", true);
			break;
		case R.id.llMyRoom:
			TCAgent.onEvent(this, "A01000000");
			showMyRoom();
			break;
		case R.id.llScan:
			TCAgent.onEvent(this, "A02000000");
			startScan();
			break;
		case R.id.llFriends:
			new HashMap<>().put("username", username);
			TCAgent.onEvent(this, "A03000000");
			showFriends();
			break;
		default:
			break;
		}

	}

	private void showFriends() {
		friendsIcon.setImageResource(R.mipmap.icon_menu_friends_trends_checked_big);
		friendsLabel.setTextColor(0xFF7F9B73);
		myRoomIcon.setImageResource(R.mipmap.icon_menu_room_unchecked_big);
		myRoomLabel.setTextColor(Color.GRAY);
		switchFragment(HomeFragment.class, SharingFragment.class, null);
	}

	/**
	 * Hides the fragment tagged with fromClass's simple name and shows or adds the one tagged with
	 * toClass's. Nothing happens if from is not in the manager; if from is already hidden, only
	 * onFragmentHidden runs, so tapping the current tab again changes nothing. Example:
	 * showFriends from the start state finds "HomeFragment" visible and no "SharingFragment", so
	 * it creates one and adds it to flContent under that tag. The next switch back finds it
	 * already added and just shows it.
	 */
	@SuppressWarnings("deprecation")
	public void switchFragment(Class<? extends Fragment> fromClass, Class<? extends Fragment> toClass, Bundle args) {
		FragmentManager manager = getSupportFragmentManager();

		String fromTag = fromClass.getSimpleName();
		String toTag = toClass.getSimpleName();

		Fragment from = manager.findFragmentByTag(fromTag);
		Fragment to = manager.findFragmentByTag(toTag);

		if (from != null) {

			if (from.isHidden()) {
				SSFLog.i(tag, "from is hiden");
				onFragmentHidden();
			} else {
				if (to == null) {
					try {
						to = toClass.newInstance();
						to.setArguments(args);
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}

				// Non-empty args are also merged into the target's existing arguments, so a target
				// that was already added gets the new values too.
				if (args != null && !args.isEmpty()) {
					to.getArguments().putAll(args);
				}

				FragmentTransaction transaction = manager.beginTransaction();

				if (!to.isAdded()) {
					transaction.hide(from).add(R.id.flContent, to, toTag);
				} else {
					transaction.hide(from).show(to);
				}
				// Each switch pushes a back-stack entry named after the target tag; because
				// onBackPressed is overridden, the back key does not pop these entries.
				transaction.addToBackStack(toTag);
				// commitAllowingStateLoss lets the switch go through even after
				// onSaveInstanceState, at the cost of the change not being kept in that saved
				// state.
				transaction.commitAllowingStateLoss();
			}
		}
	}

	private void onFragmentHidden() {
	}

	/**
	 * 扫描二维码
	 */
	private void startScan() {
		// The scan result comes back in onActivityResult with request code 1.
		Intent intent = new Intent(this, CaptureActivity.class);
		intent.setAction("com.google.zxing.client.android.SCAN");
		SharingActivity.this.startActivityForResult(intent, 0x001);
	}

	
	/**
	 * Never calls super, so back neither pops fragments nor closes this activity directly.
	 * Confirming calls exit(); cancelling only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.loginout_sure));
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * Binds the tab bar, starts on the My Room colours and shows HomeFragment. The fragment is
	 * added with replace under the tag "HomeFragment", which matches
	 * HomeFragment.class.getSimpleName(), the tag switchFragment looks up.
	 */
	@SuppressLint("InlinedApi")
	public void initViews() {
		findViewById(R.id.llMyRoom).setOnClickListener(this);
		findViewById(R.id.llFriends).setOnClickListener(this);
		findViewById(R.id.llScan).setOnClickListener(this);
		friendsIcon = (ImageView) findViewById(R.id.ivFriends);
		friendsLabel = (TextView) findViewById(R.id.tvFriends);
		myRoomIcon = (ImageView) findViewById(R.id.ivMyRoom);
		myRoomLabel = (TextView) findViewById(R.id.tvMyRoom);

		myRoomIcon.setImageResource(R.mipmap.icon_menu_room_chcked_big);
		myRoomLabel.setTextColor(0xFF7F9B73);
		friendsIcon.setImageResource(R.mipmap.icon_menu_friends_trends_unchecked_big);
		friendsLabel.setTextColor(Color.GRAY);
		// 默认是HomeFragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.flContent, new HomeFragment(), "HomeFragment");
		transaction.addToBackStack("HomeFragment");
		transaction.commit();
		
		// The notice is hidden in both branches; the stored flag only decides whether the click
		// listener is attached.
		View ret = findViewById(R.id.rl_notices);
		ret.setVisibility(View.GONE);
		if (AppPrefs.getBoolean(getApplication(), "boolean_add_first_book_notice", false)) {
			ret.setVisibility(View.GONE);
		}else{
			ret.setOnClickListener(this);
		}
	}

	public void setRefreshing(boolean refreshing) {

	}

	/**
	 * Returns the last result Intent kept by onActivityResult or passed to setLastIntent, or null
	 * before either happens.
	 */
	public Intent getLastIntent() {
		return lastIntent;
	}

	public void setLastIntent(Intent lastIntent) {
		this.lastIntent = lastIntent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SSFLog.i(tag, "onActivityResult-requestCode:" + requestCode);
		SSFLog.i(tag, "onActivityResult-resultCode:" + resultCode);
		// Results without data are dropped, and super.onActivityResult is only called when data is
		// present. The result code is copied into the Intent as "resultCode" before it is kept.
		if(data!=null){
			data.putExtra("resultCode", resultCode);
			lastIntent = data;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tied to the application context so their callbacks do not run
		// after this screen is gone.
		HttpUtils.cancelAllRequests(getApplicationContext());
		System.gc();
	}
	
	/**
	 * Fetches notices as XML and opens AgreeProtocolActivity once if any notice has n_id "1";
	 * failures are ignored.
	 */
	private void loadUserNotices() {
		HttpUtils.get(this, "/api2/publictimeline/usernotice", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				UserNoticeParser parser = new UserNoticeParser();
				parseXml(parser, responseBody);
				// The count is parsed with Integer.valueOf, so it must be numeric text; a null
				// count or a count of 0 skips the loop.
				if (parser.getCount() != null && Integer.valueOf(parser.getCount()) > 0) {
					for (UserNotice notice : parser.getNotices()) {
						if (notice.getN_id() != null && "1".equals(notice.getN_id())) {
							openAgreeProtocol();
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Feeds the byte body through a SAX reader into the parser's handler, which serves as both
	 * content handler and error handler. Any SAX, configuration or IO error is printed and
	 * swallowed, so the caller reads whatever the handler had gathered up to that point.
	 */
	private void parseXml(ApiResponse parser, byte[] responseBody) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// 禁止解析外部实体，解析器不支持时保持默认
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			xmlReader.setContentHandler(parser.getHandler());
			xmlReader.setErrorHandler(parser.getHandler());
			InputSource is = new InputSource(new ByteArrayInputStream(responseBody));
			xmlReader.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void openAgreeProtocol() {
		Intent in = new Intent();
		in.setClass(SharingActivity.this, AgreeProtocolActivity.class);
		startActivity(in);
	}

	/**
	 * Finishes every activity in BaseActivity.sAllActivities, then ends the process with
	 * System.exit(0).
	 */
	@Override
	protected void exit() {
		for (Activity activity : BaseActivity.sAllActivities) {
			activity.finish();
		}
		System.gc();
		System.exit(0);
	}
	
}
