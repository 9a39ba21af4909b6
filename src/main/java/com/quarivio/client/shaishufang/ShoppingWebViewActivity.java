/*
 * Shows a web page whose address comes from the "url" extra, with JavaScript on, a progress bar
 * and a title bar. When a "book" extra is present, its name is the first title, and the page's own
 * title replaces it later. The share button forwards the book to ShareBooksActivity. Leaving the
 * screen clears the WebView cache and all cookies.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.SSFLog;

public class ShoppingWebViewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ShoppingWebViewActivity.class.getSimpleName();
	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private BookModel book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		webView = (WebView) findViewById(R.id.wvProtocol);
		String url = this.getIntent().getStringExtra("url");
		book = (BookModel) getIntent().getSerializableExtra("book");
		if (book != null) {
			// Overwriting sid means the book forwarded from ivShare carries this page's address.
			book.setSid(url);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		titleView = (TextView) findViewById(R.id.tvHeadTitle);

		if (book != null) {
			titleView.setText(book.getName());
		}

		SSFLog.i(TAG, url);
		webView.loadUrl(url);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// The app cache is off, and the WebView database files are deleted on every start; the
		// deleteDatabase results are only logged.
		webSetting.setAppCacheEnabled(false);
		boolean b  = this.deleteDatabase("webview.db");
		boolean b2 = this.deleteDatabase("webviewCache.db");  
		SSFLog.i(TAG, "webview:"+b);
		SSFLog.i(TAG, "webviewCache:"+b2);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				SSFLog.i(TAG, description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Delegates to the default handling, which cancels the load, so a page with a
			// certificate error is not shown.
			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				SSFLog.i(TAG, "onReceivedSslError:" + error.getPrimaryError());
				super.onReceivedSslError(view, handler, error);
			}
		});
		webView.setWebChromeClient(new ShoppingChromeClient());
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ivShare).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and only closes the activity when there is no
		// history left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		SSFLog.i(TAG, "onDestroy-----------------------");
		// CookieManager is a process-wide singleton, so removeAllCookie clears cookies for every
		// WebView in the app, not just this one.
		webView.clearCache(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivShare:
			Intent intent = new Intent(this, ShareBooksActivity.class);
			// book is null when no "book" extra came in; "from" marks the share as coming from
			// this screen.
			intent.putExtra("book", book);
			intent.putExtra("from", "shopping");//来自线上书城
			startActivity(intent);
			break;
		}
	}

	class ShoppingChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100, and any lower value shows it again, so a new navigation makes
			// it visible once more.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Replaces the title that onCreate set from the book name.
			titleView.setText(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsTimeout() {
			SSFLog.i(TAG, "onJsTimeout");
			return super.onJsTimeout();
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			SSFLog.i(TAG, "onJsBeforeUnload");
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			SSFLog.i(TAG, "onJsConfirm");

			return super.onJsConfirm(view, url, message, result);
		}
	}
}
