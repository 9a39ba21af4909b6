/*
 * Shows a web login page and completes the app login once the page sends the user to the
 * login-success address. onCreate loads the URL from the com.quarivio.client.loginURL extra,
 * rewritten by ServerSetting, into a WebView. After each page finishes loading, the WebView client
 * checks the URL and reads uid and password from its query by hand. When both are non-empty it
 * calls completeLogin. completeLogin saves the credentials, the logged-in flag and a Basic
 * authorization value in preferences and passes the credentials to Network. It then starts a
 * thread that opens SSFMainActivity unless loginCancelled is set. Cookies are removed whenever the
 * activity finishes.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.SSFMainActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.net.MalformedURLException;
import java.net.URL;

public class OAuthLoginActivity extends BaseActivity {

	// 日志对象
	private final static String logTag = OAuthLoginActivity.class.getSimpleName();
	// 网络加载视图
	private WebView webView;
	// 是否取消登录
	private boolean loginCancelled = false;
	/**
	 * Filled from the success URL's query in onPageFinished; they keep their last values across
	 * later page loads.
	 */
	private String uid;
	private String password;
	// 是否正在进行登录
	private boolean loginPending;
	// 登录线程
	private Thread loginThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 初始化handler
		initHandler();
		// 初始化页面内容
		Intent loginIntent = getIntent();
		// Without this extra no layout is set and webView stays null, so the activity shows an
		// empty screen.
		if (loginIntent.hasExtra("com.quarivio.client.loginURL")) {
			// 设置布局文件
			setContentView(R.layout.oauth);
			// webview
			initWebView();
			// 设置登录信息
			String loginURL = loginIntent.getStringExtra("com.quarivio.client.loginURL");
			SSFLog.i(logTag, "url:" + loginURL);
			// 加载页面
			webView.loadUrl(ServerSetting.rewrite(loginURL));
		}
	}

	@Override
	public void finish() {

		// Removing every cookie here means a later login page starts without the web session of
		// this one.
		CookieManager.getInstance().removeAllCookie();
		super.finish();
	}

	/**
	 * 初始化webview.
	 */
	private void initWebView() {

		webView = (WebView) findViewById(R.id.auth_page);
		WebSettings webSetting = webView.getSettings();
		// 获得支持
		webSetting.setBuiltInZoomControls(true);
		webSetting.setSupportZoom(true);
		// 支持js
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		// 设置回调
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning false lets the WebView load every link and redirect itself, so
				// onPageFinished sees the success URL.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// A plain substring test, so the success page matches under any host or path
				// prefix.
				int loginIndex = url.indexOf("mobile/user/loginsucceed?");
				try {
					// 如果登录成功
					if (loginIndex != -1) {
						// 获得参数串
						URL oAuthURL = new URL(url);
						// The matched text ends in '?', so the URL carries a query part to scan.
						String oAuthParamString = oAuthURL.getQuery();
						// 获得uid
						int uidIndex = oAuthParamString.indexOf("uid=");
						if (uidIndex != -1) {
							String uidParam = oAuthParamString.substring(uidIndex + 4);
							int andIndex = uidParam.indexOf("&");
							if (andIndex != -1) {
								uid = uidParam.substring(0, andIndex);
							} else {
								uid = uidParam;
							}
						}

						// 获得password
						int passwordIndex = oAuthParamString.indexOf("password=");
						if (passwordIndex != -1) {
							// The offset 9 is the length of "password="; a value with no '&' after
							// it runs to the end of the query.
							String passwordParam = oAuthParamString.substring(passwordIndex + 9);
							int andIndex = passwordParam.indexOf("&");
							if (andIndex != -1) {
								password = passwordParam.substring(0, andIndex);
							} else {
								password = passwordParam;
							}
						}

						// 获取是否是新用户
						int isNewUserIndex = oAuthParamString.indexOf("newuser=");
						if (isNewUserIndex != -1) {
							// The offset 8 is the length of "newuser="; its value is taken only
							// when another parameter follows it.
							String isNewUserParam = oAuthParamString.substring(isNewUserIndex + 8);
							// 是否是新用户
							String isNewUserValue;
							int isNewUserFlagIndex = isNewUserParam.indexOf("&");
							if (isNewUserFlagIndex != -1) {
								isNewUserValue = isNewUserParam.substring(0, isNewUserFlagIndex);
							}
						}

						// 获得用户名（昵称）
						String userName;
						int userNameIndex = oAuthParamString.indexOf("username=");
						if (userNameIndex != -1) {
							String userNameParam = oAuthParamString.substring(userNameIndex + 9);
							int andIndex = userNameParam.indexOf("&");
							if (andIndex != -1) {
								userName = userNameParam.substring(0, andIndex);
							} else {
								userName = userNameParam;
							}
							// Uri.decode turns percent escapes back into characters, e.g. "%20"
							// into a space.
							userName = Uri.decode(userName);
						}

						// 获得头像
						String iconURL;
						int iconURLIndex = oAuthParamString.indexOf("headurl=");
						if (iconURLIndex != -1) {
							String iconURLParam = oAuthParamString.substring(iconURLIndex + 8);
							int andIndex = iconURLParam.indexOf("&");
							if (andIndex != -1) {
								iconURL = iconURLParam.substring(0, andIndex);
							} else {
								iconURL = iconURLParam;
							}
							iconURL = Uri.decode(iconURL);
						}

						// 完成登录操作
						if (uid != null && password != null) {
							if (!"".equals(uid) && !"".equals(password)) {
								// 完成登录操作
								completeLogin(uid, password);
							}
						}
					}

				} catch (MalformedURLException e) {
				}
			}
		});
	}

	/**
	 * 初始化handler.
	 */
	private void initHandler() {

		// Assigns the inherited handler field: what 1 does nothing, and any other value shows
		// msg.obj, cast to String, in a notice dialog whose OK button only closes it.
		handler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
				{
					break;
				}
				default: // 显示错误信息
				{
					new AlertDialog.Builder(OAuthLoginActivity.this).setTitle(getString(R.string.notice)).setMessage((String) msg.obj)
					        .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {

						        }
					        }).show();
					break;
				}
				}

			}
		};
	}

	/**
	 * 完成登录.
	 * 
	 * @param username 用户名.
	 * @param password 密码.
	 */
	private void completeLogin(String username, String password) {
		// 保存uid、password、登录状态、authorization到cache
		PreferenceUtils.saveString(PreferenceKey.UID, username);
		PreferenceUtils.saveString(PreferenceKey.PASSWORD, password);
		PreferenceUtils.saveBoolean(PreferenceKey.LOGINED, true);
		// authorization处理
		String teString = username + "" + password;
		String key = Base64.encode(teString);
		String authorization = "Basic" + " " + key;
		PreferenceUtils.saveString(PreferenceKey.AUTHORIZATION, authorization);
		// 开始登陆
		// 标识为正在登录
		loginPending = true;
		// 设置用户名密码到network
		Network.setUsername(username);
		Network.setPassword(password);
		// 新建线程去执行后续的处理操作
		loginThread = new Thread() {

			public void run() {
				// The main screen opens only if loginCancelled is still false when the thread
				// runs.
				if (!loginCancelled) {
					// 上次登录方式为初始化
					PreferenceUtils.saveString(PreferenceKey.LOGINTYPE, "");
					// 跳转到主界面
					Intent mainIntent = new Intent(OAuthLoginActivity.this, SSFMainActivity.class);
					startActivity(mainIntent);
				}
				loginPending = false;
			}
		};
		loginThread.start();
	}

}
