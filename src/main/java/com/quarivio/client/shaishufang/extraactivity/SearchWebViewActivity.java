/*
 * Shows a web page, whose address comes in the "url" extra, using the ad viewer's layout, with
 * JavaScript and DOM storage turned on. A WebViewClient shows the loading spinner while a page
 * loads and puts the finished page's title in the header. No onBackPressed override exists here,
 * so both the close icon and back just finish this screen and reveal whatever screen was below it.
 */
package com.quarivio.client.shaishufang.extraactivity;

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

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.SSFLog;

public class SearchWebViewActivity extends BaseActivity {

	private static final String TAG = SearchWebViewActivity.class.getSimpleName();

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ad_webview);

		webView=(WebView) findViewById(R.id.wvProtocol);
		String url=getIntent().getStringExtra("url");
		SSFLog.i(TAG, url);
		webView.loadUrl(url);
		WebSettings ws=webView.getSettings();
		ws.setLoadWithOverviewMode(true);
		// Together with overview mode, pages laid out for a wide screen are zoomed out to fit the
		// device width.
		ws.setUseWideViewPort(true);

		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient(){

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
			public void onReceivedError(WebView view,int errorCode, String description,String failingUrl) {
				SSFLog.i(TAG, description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				SSFLog.i(TAG, "onReceivedSslError:"+error.getPrimaryError());
				// Only logs the error code; the base WebViewClient then cancels the load, so a
				// page with a certificate error stays blank.
				super.onReceivedSslError(view, handler, error);
			}

		});

		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close and back behave the same: both end this screen without starting another.
				onBackPressed();
			}
		});


	}

}
