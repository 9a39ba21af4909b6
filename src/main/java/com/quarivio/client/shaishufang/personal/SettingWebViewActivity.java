/*
 * Shows one of three web pages, chosen by the SetAboutPageType enum passed as the
 * "SetAboutPageType" serializable extra; the activity finishes at once if the extra is missing.
 * initView sets the toolbar title from the enum, configures the WebView for the page type and
 * loads the page URL. A WebViewClient keeps navigation inside the WebView and shows the progress
 * bar while each page loads. Back first walks the WebView's history and only then leaves the
 * activity.
 */
package com.quarivio.client.shaishufang.personal;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class SettingWebViewActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private SetAboutPageType pageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setabout);
        ButterKnife.bind(this);
        pageType = (SetAboutPageType) getIntent().getSerializableExtra("SetAboutPageType");
        // Without a page type there is nothing to show, so the activity closes instead of calling
        // initView.
        if (pageType == null) {
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        customerToolBar.setTitleText(pageType.getTitle());
        customerToolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                // Routed through onBackPressed so the toolbar's back icon walks the WebView
                // history just like the back key.
                onBackPressed();
            }
        });

        final WebSettings webSettings = webView.getSettings();

        // Settings are changed per case: UPDATE_LOG loads with default settings, and JavaScript is
        // turned on only for SSF_FEEDBACK.
        switch (pageType) {
            case UPDATE_LOG:

                webView.loadUrl(pageType.getUrl());

                break;
            case COMMON_PROBLEM:
                // The FAQ page is laid out at its wide viewport, zoomed out to fit the screen and
                // allowed to zoom; setInitialScale(25) then starts it at 25 percent.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSupportZoom(true);
                webView.loadUrl(pageType.getUrl());
                webView.setInitialScale(25);
                break;
            case SSF_FEEDBACK:
                webSettings.setJavaScriptEnabled(true);
                webView.loadUrl(pageType.getUrl());
                break;

        }


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String request) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend,
                                           Message resend) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is shown at each page start and hidden at each finish, so it
                // also tracks links followed inside the WebView.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });
    }


    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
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


    /**
     * Each constant holds a type number, a toolbar title and a base URL. getUrl passes the URL
     * through ServerSetting.rewrite on every call instead of returning it as stored.
     */
    public enum SetAboutPageType {
        UPDATE_LOG(1, "", "https://portal.example/help/update"),
        COMMON_PROBLEM(2, "", "https://portal.example/api2/help/faq"),
        SSF_FEEDBACK(3, "", "https://jinshuju.net/f/kybnWR");

        private int type;
        private String title;
        private String url;

        SetAboutPageType(int type, String title, String url) {
            this.type = type;
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return ServerSetting.rewrite(url);
        }
    }
}
