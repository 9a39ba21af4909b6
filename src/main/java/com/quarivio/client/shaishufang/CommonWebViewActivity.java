/*
 * Shows one web page in a WebView with JavaScript and DOM storage turned on, copying the page's
 * title to the toolbar as it arrives. The "Url" extra passes through ServerSetting.rewrite before
 * loading. Back walks the page history before closing the screen, and the view is destroyed as the
 * activity goes.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

/**
 * 通用网页：加载传入的"Url"，页面标题显示在标题栏。
 */
public class CommonWebViewActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        ButterKnife.bind(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called again for each new page, so the toolbar follows navigation within the
                // view.
                customerToolBar.setTitleText(title);
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(ServerSetting.rewrite(getIntent().getStringExtra("Url")));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited here and closes the screen only from the
        // first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the view does not outlive the screen.
        webView.destroy();
        super.onDestroy();
    }
}
