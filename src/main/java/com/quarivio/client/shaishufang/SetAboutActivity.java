/*
 * Shows one web page, chosen from the launching intent's extras, in an embedded WebView with its
 * own back navigation. onCreate reads "title" and "from", sets the top bar text and configures the
 * WebView. It then loads the FAQ when title matches the problems string, the feedback form when
 * from is "advice", and the about page otherwise. The WebViewClient keeps links inside the view
 * and hides the progress indicators when a page finishes.
 */
package com.quarivio.client.shaishufang;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Displays the about, FAQ or feedback page in a WebView, chosen by the "title" and "from" extras.
 */
public class SetAboutActivity extends BaseActivity {
	
	View backButton;
	String title;
	
	private WebView webView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setabout_old);
        
        // Extras must exist and carry a non-null "title", or the equals call below fails;
        // SetAboutContainerActivity.showPage sends only "title", so from is null on that path.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        String from = extras.getString("from");
        
        ((TextView) findViewById(R.id.center_text)).setText(title);
    	
    	backButton = findViewById(R.id.back_button);
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    	
    	webView = (WebView) findViewById(R.id.auth_page);
    	WebSettings settings = webView.getSettings();
    	settings.setJavaScriptEnabled(true);
    	settings.setUseWideViewPort(true);
    	settings.setLoadWithOverviewMode(true);
    	settings.setSupportZoom(true);
    	
    	// The title check runs first, so a problems title loads the FAQ even when from is
    	// "advice".
    	if(title.equals(getString(R.string.problems))){
    		webView.loadUrl(ServerSetting.rewrite("http://shelfapp.example/index.php/api2/help/faq"));
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		}
			// The FAQ page alone starts at 25 percent scale, working with the wide viewport and
			// overview settings above.
			webView.setInitialScale(25);  
    	}else if("advice".equals(from)){
    		webView.loadUrl(ServerSetting.rewrite("https://jinshuju.net/f/kybnWR"));
    	}else{
    		webView.loadUrl(ServerSetting.rewrite("http://shelfapp.example/index.php/api2/help/about"));
    	}
    		
		final View progressBar = findViewById(R.id.progressBar);
    	
    	webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load clicked links itself, so they enter the
				// history that onBackPressed walks.
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onFormResubmission(WebView view,
					Message dontResend, Message resend) {
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
    }
    
    @Override
	public void onBackPressed() {
		// Steps back through pages visited in the WebView first, and closes the activity only when
		// no history is left.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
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
