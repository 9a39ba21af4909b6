/*
 * Shows a third-party login page in a WebView and watches each finished page for the one that
 * signals success. onCreate only builds the WebView and loads the page when a login URL extra is
 * present, passing the URL through ServerSetting.rewrite first. On the success page the query
 * string is cut into an api key, uid, password, new-user flag, user name and avatar URL.
 * saveAccountAndLogin then stores the credentials in AppPrefs, hands them to Network and opens
 * SSFMainActivity from a worker thread. finish clears all WebView cookies, so the next visit to a
 * login page starts without the previous session.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class OAuthLoginActivity extends BaseActivity {
	private static final String logTag = OAuthLoginActivity.class.getSimpleName();

	/**
	 * When true, the login thread skips saving the uid and opening the main screen.
	 */
	private boolean loginCancelled = false;
	private Thread loginThread;

	private WebView webView;
	private View progressBar;
	private String userId;
	private String password;
	/**
	 * Selects which group of provider-specific preference keys saveAccountAndLogin writes; any
	 * other value, or null, writes only the shared NAME/PASSWORD pair.
	 */
	private String fromSource;//哪个第三方登陆
	/**
	 * Set to true just before the login thread starts and back to false when that thread ends.
	 */
	private boolean loggingIn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is installed first so it exists before the page starts loading.
		initHandler();
		Intent intent1 = getIntent();
		// Without this extra no layout is set and nothing is loaded, so the activity stays blank.
		if (intent1.hasExtra("com.quarivio.client.loginURL")) {
			setContentView(R.layout.oauth_old);
			fromSource = getIntent().getStringExtra("shaishufang.from.id");
			setupWebView();
			String url = intent1.getStringExtra("com.quarivio.client.loginURL");
			SSFLog.i(logTag, "url:"+url);
			// Only the URL as received is logged; the rewritten form is what the WebView actually
			// loads.
			webView.loadUrl(ServerSetting.rewrite(url));
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		// Runs on every exit path, including the back button, because the button calls finish as
		// well; the deprecated call is why the warning is suppressed.
		CookieManager.getInstance().removeAllCookie();
		super.finish();
	}

	private void setupWebView() {
		View back = findViewById(R.id.back_button);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressBar = findViewById(R.id.topbar_progress);
		
		webView = (WebView) findViewById(R.id.auth_page);
		
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The top-bar spinner stays visible while any page reports under 100 percent and
				// is hidden at 100.
				if (newProgress < 100) {
					progressBar.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView follow every link and redirect itself, so the
				// success page loads in place and reaches onPageFinished.
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The marker is matched anywhere in the URL, so the host chosen by the rewrite
				// does not affect detection.
				if (url.indexOf("mobile/user/loginsucceed?") != -1) {
					// 只记录不含参数的地址，参数里有密码
					Log.d("nneeww","url:"+url.substring(0, url.indexOf("?")));
					try {
						URL u = new URL(url);
						String q = u.getQuery();
						// Each parameter is found by substring search on the raw query and cut at
						// the next '&'. For example, in "uid=42&password=x", "uid=" is at 0,
						// substring(4) gives "42&password=x", and cutting at '&' leaves "42". The
						// +14 skips the 14-character key.
						int idx = q.indexOf("douban_apikey=");
						if (idx != -1) {
							String apikey = q.substring(idx+14, q.length());
							if (apikey.indexOf("&") != -1)
								apikey = apikey.substring(0, apikey.indexOf("&"));
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("doubanapi",apikey);
							// The api key is saved straight away, whether or not a uid and
							// password are found later.
							AppPrefs.save(OAuthLoginActivity.this, map);
						}
						idx = q.indexOf("uid=");
						if (idx != -1) {
							// userId and password are fields, so a value from an earlier success
							// page stays in place if a later query lacks that key.
							userId = q.substring(idx+4);
							if (userId.indexOf("&") != -1)
								userId = userId.substring(0, userId.indexOf("&"));
						}
						
						idx = q.indexOf("password=");
						if (idx != -1) {
							password = q.substring(idx+9);
							if (password.indexOf("&") != -1)
								password = password.substring(0, password.indexOf("&"));
						}
						
						String isNewUser = "";
						idx = q.indexOf("newuser=");
						if (idx != -1) {
							isNewUser = q.substring(idx+8);
							if (isNewUser.indexOf("&") != -1)
								isNewUser = isNewUser.substring(0, isNewUser.indexOf("&"));
						}
						
						String userName = "";
						idx = q.indexOf("username=");
						if (idx != -1) {
							userName = q.substring(idx+9);
							if (userName.indexOf("&") != -1)
								userName = userName.substring(0, userName.indexOf("&"));
							// Only the user name and head URL are percent-decoded; uid, password
							// and newuser are used as they arrive.
							userName = Uri.decode(userName);
						}
						
						String headUrl = "";
						idx = q.indexOf("headurl=");
						if (idx != -1) {
							headUrl = q.substring(idx+8);
							if (headUrl.indexOf("&") != -1)
								headUrl = headUrl.substring(0, headUrl.indexOf("&"));
							headUrl = Uri.decode(headUrl);
						}
						// Login goes ahead only when both uid and password were found and are
						// non-empty; otherwise the page is ignored.
						if (userId != null && password != null) {
							if (!"".equals(userId) && !"".equals(password)) {
								saveAccountAndLogin(userId, password, userName, headUrl, isNewUser);
							}
						}
					} catch (MalformedURLException e) {}
				}
			}
		});
	}
	private void initHandler(){
		// A message with what == 1 is ignored. Any other message shows msg.obj, which must be a
		// String, in a notice dialog whose OK button only dismisses it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					break;
				default:
					new AlertDialog.Builder(OAuthLoginActivity.this)
							.setTitle(getString(R.string.notice)).setMessage((String)msg.obj)
							.setPositiveButton(getString(R.string.button_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
							}).show();
					break;
				}
			}
		};
	}
	
	
	/**
	 * Saves the shared credentials first, then the provider-specific keys, then sets the Network
	 * credentials before starting the login thread.
	 */
	private void saveAccountAndLogin(String account, String password, String userName, String headUrl , String isNewUser) {
		// userName、headUrl、isNewUser 暂未使用
		HashMap<String, Object> map = new HashMap<String, Object>();
		// NAME and PASSWORD are written for every source, including unrecognised ones.
		map.put("NAME", account);
		map.put("PASSWORD", password);
		AppPrefs.save(OAuthLoginActivity.this, map);
		if("douban".equals(fromSource))
		{
			// A fresh map means the second save holds only provider keys. In every branch the same
			// shared key records the provider name and "have" is set to "NO".
			map = new HashMap<String, Object>();
			map.put("doubanno", true);
			map.put("douban","douban");
			map.put("have", "NO");
			map.put("name_douban", account);
			map.put("pass_douban", password);
			map.put("login", true);
			AppPrefs.save(OAuthLoginActivity.this, map);
		}
		else if("sina".equals(fromSource))
		{
			map = new HashMap<String, Object>();
			map.put("sinano", true);
			map.put("douban","sina");
			map.put("have", "NO");
			map.put("name_sina", account);
			map.put("pass_sina", password);
			map.put("login", true);
			AppPrefs.save(OAuthLoginActivity.this, map);
		}
		else if("qq".equals(fromSource))
		{
			map = new HashMap<String, Object>();
			map.put("qqno", true);
			map.put("douban","qq");
			map.put("have", "NO");
			map.put("name_qq", account);
			map.put("pass_qq", password);
			map.put("login", true);
			AppPrefs.save(OAuthLoginActivity.this, map);
		}
		loggingIn = true;
		// Network receives the credentials before the thread starts, so anything the thread
		// triggers can already use them.
		Network.setUsername(account);
		Network.setPassword(password);
		loginThread = new Thread() {
			@Override
			public void run() {
				// onLoginComplete has an empty body, so the thread goes straight to the
				// cancellation check.
				onLoginComplete();
				if (!loginCancelled){
					// The stored uid comes from getUid(), not from the userId parsed out of the
					// page.
					AppPrefs.saveUid(OAuthLoginActivity.this, getUid());
					Intent ssf_main = new Intent(OAuthLoginActivity.this, SSFMainActivity.class);
					startActivity(ssf_main);
				}
				loggingIn = false;
			}
		};
		loginThread.start();
	}
	private void onLoginComplete(){
		
	}
}
