/*
 * Shows one of three fixed help web pages in a WebView. The caller picks the page by putting a
 * SetAboutPageType constant in the launching Intent under the key "SetAboutPageType". onCreate
 * binds the views, reads that constant and hands off to setupContent, which sets the toolbar
 * title, applies per-page WebView settings and loads the page's URL. A WebViewClient shows the
 * progress bar when a page starts loading and hides it when loading finishes. Back presses step
 * back through the WebView's history before the activity itself is closed.
 */
package com.quarivio.client.shaishufang.setting;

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

public class SetAboutActivity extends BaseActivity{
    /**
     * Each constant carries a numeric type, a toolbar title and a base URL. The enum travels
     * between activities as a Serializable Intent extra, which works because Java enums are
     * serializable.
     */
    public enum SetAboutPageType{
        UPDATE_LOG(1, "阅舍更新记录","https://yueshe.example/help/update"),
        COMMON_PROBLEM(2, "常见问题","https://yueshe.example/api2/help/faq"),
        SSF_FEEDBACK(3, "报Bug、提建议","https://jinshuju.net/f/kybnWR");

        private String title;
        private String url;
        private int type;

        SetAboutPageType(int type, String title, String url){
            this.type = type;
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Every load goes through ServerSetting.rewrite instead of using the raw constant, so the
         * URL actually opened is whatever that rewrite returns.
         */
        public String getUrl() {
            return ServerSetting.rewrite(url);
        }

    }


    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private SetAboutPageType pageType;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setabout);
        ButterKnife.bind(this);
        // Precondition: the launcher must supply this extra. If it is missing, pageType is null
        // and setupContent fails on its first call to pageType.getTitle().
        pageType = (SetAboutPageType)getIntent().getSerializableExtra("SetAboutPageType");
        setupContent();
    }

    private void setupContent(){
        customerToolBar.setTitleText(pageType.getTitle());
        customerToolBar.setLeftClickListener(new CustomerToolBar.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // Only COMMON_PROBLEM changes the viewport and zoom settings, and only SSF_FEEDBACK
        // enables JavaScript; UPDATE_LOG loads with the WebView defaults. Each branch calls
        // loadUrl itself, so a new enum constant needs its own case here or no page is loaded.
        switch (pageType){
            case UPDATE_LOG:
                webView.loadUrl(pageType.getUrl());
                break;
            case COMMON_PROBLEM:
                webSettings.setUseWideViewPort(true);//支持viewport
                webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                webSettings.setSupportZoom(true);//支持缩放

                webView.loadUrl(pageType.getUrl());
                // setInitialScale takes a percentage, so 25 starts the page at a quarter of its
                // natural size, inside the wide viewport enabled above.
                webView.setInitialScale(25);//初始缩放比例

                break;
            case SSF_FEEDBACK:
                webSettings.setJavaScriptEnabled(true);
                webView.loadUrl(pageType.getUrl());
                break;
        }
        // The progress bar depends only on this client: onPageStarted shows it and onPageFinished
        // hides it. The error and form-resubmission callbacks are overridden with empty bodies, so
        // they add no behaviour of their own.
        webView.setWebViewClient(new WebViewClient() {
                                     // webview加载页面
                                     public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                         return false;    //当前若为false，则webview仍旧加载该页面.反之则由自定义显示页面
                                     }

                                     @Override
                                     public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                         progressBar.setVisibility(View.VISIBLE);
                                         super.onPageStarted(view, url, favicon);
                                     }

                                     // webview加载错误时不做处理
                                     @Override
                                     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                     }

                                     // webview页面完成，隐藏进度条
                                     @Override
                                     public void onPageFinished(WebView view, String url) {

                                         progressBar.setVisibility(View.GONE);
                                     }

                                     // 在窗口将要重新发送Post数据时调用
                                     @Override
                                     public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                                     }
                                 }

        );
    }


    /**
     * The toolbar's left button calls this method too. Both it and the system back key therefore
     * go back one page while the WebView has history, and close the activity only when there is
     * none.
     */
    public void onBackPressed(){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * onResume and onPause only delegate to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
