/*
 * Shows a server-hosted authorization page in a WebView and tells the caller whether binding
 * succeeded, returning RESULT_OK or RESULT_CANCELED. onCreate needs the "shaishufang.authPage"
 * extra, builds the toolbar and WebView, and then loads the rewritten URL with a Basic
 * Authorization header made from the stored uid and password. The WebViewClient sets
 * loginSucceeded whenever a page starts, and the back key and the toolbar's left button read that
 * flag to choose the result. The back, toolbar, success and error paths all end in the overridden
 * finish, which clears cookies and form data.
 */
package com.quarivio.client.shaishufang.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 绑定社交账号，跳转到网页OAuth授权绑定
 */
public class BindThirtyPartyWithOAuthActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Extra request headers for the first loadUrl only; setupWebView fills them, so it must run
	 * before the load in onCreate.
	 */
	private HashMap<String, String> headers;
	/**
	 * True only while the current page URL contains the login-succeeded path, because
	 * onPageStarted recomputes it on every navigation.
	 */
	private boolean loginSucceeded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later used by onPageFinished to schedule a delayed finish after success.
		this.handler = new Handler();

		Intent intent = getIntent();

		intent.getExtras();
		// Without the auth page extra this returns before setContentView, so no layout, toolbar or
		// WebView is set up.
		if (!intent.hasExtra("shaishufang.authPage")) {
			return;
		}

		setContentView(R.layout.oauth);

		setupToolBar();
		// Must come before the load, because it creates the WebView reference, the headers map and
		// both clients.
		setupWebView();

		// The extra is passed through ServerSetting.rewrite before loading, and it is sent with
		// the Authorization header built in setupWebView.
		webView.loadUrl(ServerSetting.rewrite(intent.getStringExtra("shaishufang.authPage")), headers);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// After success, back returns RESULT_OK at once instead of stepping through the page
			// history.
			if (loginSucceeded) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {

				// Otherwise back walks the WebView history, and the screen cancels only when no
				// earlier page remains.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}

			// The back event is consumed on every path, so the superclass never finishes without a
			// result being set.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// CookieManager is process-wide, so this clears cookies for every WebView in the app, not
		// just this page.
		CookieManager.getInstance().removeAllCookie();
		webView.clearFormData();

		super.finish();
	}

	private void setupToolBar() {
		CustomerToolBar customerToolBar = (CustomerToolBar) findViewById(R.id.customerToolBar);
		customerToolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {

			@Override
			public void onLeftClick() {
				// Unlike the hardware back key, the toolbar button never walks the WebView
				// history; it always closes the screen with the current result.
				if (loginSucceeded) {
					setResult(Activity.RESULT_OK);
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		});
	}

	private void setupWebView() {
		webView = (WebView) findViewById(R.id.auth_page);
		WebSettings settings = webView.getSettings();

		// A missing value is concatenated as the text "null", so absent credentials still produce
		// a header.
		String uid = PreferenceUtils.getString(PreferenceKey.UID, (String) null);
		String password = PreferenceUtils.getString(PreferenceKey.PASSWORD, (String) null);

		headers = new HashMap<String, String>();

		// Example: uid "42" and password "pw" give "42:pw", which encodes to "Basic NDI6cHc=".
		String encoded = uid + ":" + password;

		try {
			// NO_WRAP keeps the Base64 text on one line, since a line break would split the header
			// value.
			encoded = Base64.encodeToString(encoded.getBytes("UTF-8"), Base64.NO_WRAP);
			encoded = "Basic " + encoded;
			headers.put("Authorization", encoded);
		} catch (UnsupportedEncodingException e) {
		}

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			// 防止加载网页时调起系统浏览器
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Any URL containing this path counts as success, including ones with query
				// strings; leaving that page resets the flag to false.
				if (url.indexOf("index.php/mobile/user/loginsucceed") != -1) {
					loginSucceeded = true;
				} else {
					loginSucceeded = false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Sets RESULT_OK and finishes after 1000 ms through the handler, so the success
				// page stays visible for about a second.
				if (url.indexOf("index.php/mobile/user/loginsucceed") != -1) {
					loginSucceeded = true;
					setResult(Activity.RESULT_OK);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only these five error codes show the toast and close the screen; any other load
				// error leaves the page as it is.
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT
						|| errorCode == ERROR_PROXY_AUTHENTICATION
						|| errorCode == ERROR_IO
						|| errorCode == ERROR_BAD_URL) {
					Toast.makeText(BindThirtyPartyWithOAuthActivity.this,
							BindThirtyPartyWithOAuthActivity.this.getString(R.string.webview_error),
							Toast.LENGTH_LONG).show();
					BindThirtyPartyWithOAuthActivity.this.finish();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
			                          JsPromptResult result) {
				result.cancel();
				return false;
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return false;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Full-screen custom views are refused by reporting them hidden straight away.
				callback.onCustomViewHidden();
			}

			@Override
			public boolean onJsTimeout() {
				// Returning false asks the WebView to interrupt a long-running script rather than
				// let it continue.
				return false;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return false;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				result.cancel();
				return false;
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				resultMsg.obj = webView;
				resultMsg.sendToTarget();
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
