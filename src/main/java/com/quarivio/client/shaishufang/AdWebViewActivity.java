/*
 * Shows a full-screen web page whose address comes from the launching intent's "url" extra, with
 * wide-viewport layout and DOM storage, app cache and JavaScript enabled. A WebViewClient shows
 * the loading spinner while each page loads, copies the page title into the header when loading
 * finishes, and logs load and SSL errors before passing them to the default handling. The close
 * icon and the back key share one path: if this is the only entry left in sAllActivities,
 * MainActivity is started before this screen closes.
 */
package com.quarivio.client.shaishufang;

import android.annotation.SuppressLint;
import android.content.Intent;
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

/**
 * 广告页面
 */
public class AdWebViewActivity extends BaseActivity {
	private static final String TAG = AdWebViewActivity.class.getSimpleName();
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ad_webview);
		
		webView = (WebView) findViewById(R.id.wvProtocol);
		String url = getIntent().getStringExtra("url");
		SSFLog.i(TAG, url);
		webView.loadUrl(url);
		WebSettings ws = webView.getSettings();
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		//缓存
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
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				SSFLog.i(TAG, description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			/**
			 * 收到ssl证书错误
			 */
			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				SSFLog.i(TAG, "onReceivedSslError:"+error.getPrimaryError());
				// The default implementation cancels the load, so a page with a certificate error
				// is not shown.
				super.onReceivedSslError(view, handler, error);
			}
		});
		
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// 若是最后一个页面，先回到主页面
		if(sAllActivities.size() <= 1){
			Intent i = new Intent(this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
			// task, so a second copy is not stacked on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		// This screen is finished in both cases, so the user lands on the main page instead of
		// leaving the app.
		super.onBackPressed();
	}
}
