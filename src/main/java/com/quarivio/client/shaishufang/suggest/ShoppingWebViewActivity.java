/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra and an optional
 * BookModel extra whose name becomes the first title. onCreate loads the page, configures WebView
 * settings, deletes two WebView database files and installs a WebViewClient that logs errors and
 * filters navigation. ProgressWebChromeClient drives the progress bar and replaces the title with
 * the page's own title when it arrives. The close icon and the back key both finish with
 * RESULT_OK, but back first steps through the WebView's history.
 */
package com.quarivio.client.shaishufang.suggest;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.SSFLog;

/**
 * 购书webview
 */
public class ShoppingWebViewActivity extends BaseActivity {

	/**
	 * Log tag for every SSFLog call in this activity and its inner client.
	 */
	private static final String TAG = ShoppingWebViewActivity.class.getSimpleName();

	private WebView webView;
	private TextView titleView;
	private BookModel book;// webview所跳转的书对象，用于显示标题。

	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide wvProtocol, progressBar1, tvHeadTitle and ivClose, all looked up
		// in this method.
		setContentView(R.layout.activity_web_view);

		webView = findViewById(R.id.wvProtocol);
		progressBar = findViewById(R.id.progressBar1);
		titleView = findViewById(R.id.tvHeadTitle);
		// 得到跳转网页url
		String url = getIntent().getStringExtra("url");
		// The book extra is optional; when present its sid is overwritten with the url and its
		// name is shown until onReceivedTitle replaces it.
		book = (BookModel) getIntent().getSerializableExtra("BookModel");
		if(null != book){
			book.setSid(url);
			titleView.setText(book.getName());
		}
		SSFLog.i(TAG, url);
		// 加载url
		webView.loadUrl(url);
		// webview配置
		WebSettings webSettings = webView.getSettings();
		//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);//概览模式，缩放大小以适宜手机屏幕
		// deleteDatabase returns whether a file was actually removed; both results are only logged
		// and do not change the flow.
		boolean webview = deleteDatabase("webview.db");
		boolean webviewCache = deleteDatabase("webviewCache.db");
		SSFLog.i(TAG, "webview:" + webview);
		SSFLog.i(TAG, "webviewCache:" + webviewCache);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// onPageStarted and onPageFinished only defer to the base class; the error callbacks add
		// logging before deferring.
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

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				SSFLog.i(TAG, "onReceivedSslError:" + error.getPrimaryError());
				super.onReceivedSslError(view, handler, error);
			}

			/**
			 * http/https 在当前webview中加载，intent 协议直接拦截
			 */
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Returning true tells the WebView the URL was handled here, so it will not load
				// it itself; false lets it load normally. An intent: link has the scheme "intent",
				// so such links are consumed and nothing opens.
				String scheme = request.getUrl().getScheme();
				if (scheme.equals("http:") || scheme.equals("https:")) {
					view.loadUrl(String.valueOf(request.getUrl()));
					return true;
				} else if (scheme.equals("intent")) {
					return true;
				}
				return false;
			}
		});

		// Progress and title updates come through this client, which writes into the activity's
		// progressBar and titleView.
		webView.setWebChromeClient(new ProgressWebChromeClient());
		//点击叉号关闭页面
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing reports RESULT_OK to the caller just as the back key does once no
				// history remains.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * 如果有可回退页面，则跳回上一页面，否则退出。
	 */
	@Override
	public void onBackPressed() {
		// Back first walks the WebView's own page history; only at the first page does it finish
		// the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}


	/**
	 * Inner, non-static class, so it reads the enclosing activity's progressBar and titleView
	 * directly.
	 */
	class ProgressWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			//进度条
			if(newProgress == 100){
				progressBar.setVisibility(View.GONE);//加载完网页进度条消失
			}else{
				if(progressBar.getVisibility() != View.VISIBLE){
					progressBar.setVisibility(View.VISIBLE);      //开始加载网页时显示进度条
				}
				progressBar.setProgress(newProgress);        //设置进度值
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page's own title replaces the book name set in onCreate.
			titleView.setText(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsTimeout() {
			// The JavaScript callbacks only log and keep the base class's default behaviour and
			// return value.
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

	@Override
	protected void onDestroy() {
		// Only logs; the WebView itself is not torn down here.
		SSFLog.i(TAG,"onDestroy-----------------------");
		super.onDestroy();
	}
}
