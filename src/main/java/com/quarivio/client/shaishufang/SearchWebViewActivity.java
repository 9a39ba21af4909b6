/*
 * Shows a web page whose address comes in the intent's "url" extra, full screen without a title
 * bar, with a loading bar and the page title in the header. Settings enable JavaScript, DOM
 * storage, app cache and a wide viewport. The WebViewClient shows pbLoading when a page starts,
 * hides it and sets the title when it finishes, and logs load and SSL errors before passing them
 * to default handling.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarivio.client.shaishufang.util.SSFLog;

public class SearchWebViewActivity extends BaseActivity {

	private static final String logTag = SearchWebViewActivity.class.getSimpleName();

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android enforces by throwing if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_ad_webview);
		webView = (WebView) findViewById(R.id.wvProtocol);

		String url = getIntent().getStringExtra("url");
		SSFLog.i(logTag, url);
		webView.loadUrl(url);

		WebSettings s = webView.getSettings();
		s.setLoadWithOverviewMode(true);
		s.setUseWideViewPort(true);
		s.setAppCacheEnabled(true);
		s.setDomStorageEnabled(true);
		s.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				findViewById(R.id.pbLoading).setVisibility(View.GONE);
				((TextView)findViewById(R.id.tvHeadTitle)).setText(view.getTitle());
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				SSFLog.i(logTag, description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				SSFLog.i(logTag, "onReceivedSslError:" + error.getPrimaryError());
				// After logging, default handling runs, and the base WebViewClient cancels the
				// load on an SSL error.
				super.onReceivedSslError(view, handler, error);
			}

		});
		
		// The close icon acts like the back key and leaves the screen.
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});

	}

	

	@Override
	  public void onBackPressed() {
	    super.onBackPressed();
	    
	  }

}
