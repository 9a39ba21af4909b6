/*
 * Hosts a web login page in a WebView and reports through the activity result whether the login
 * reached its success page. onCreate builds the screen only when the "shaishufang.authPage" extra
 * is present. It loads that URL after ServerSetting.rewrite and sends an HTTP Basic Authorization
 * header built from the saved NAME and PASSWORD prefs. The WebViewClient sets authSucceeded
 * whenever a page whose URL contains the loginsucceed path starts or finishes loading. When that
 * page finishes, it sets RESULT_OK and closes after one second. The back key and the back button
 * both act on the flag. finish() removes all WebView cookies and clears form data on every exit.
 */
package com.quarivio.client.shaishufang;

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
import com.quarivio.client.shaishufang.app.AppPrefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class BindThirtyPartyWithOAuthActivity extends BaseActivity {

    private WebView webView;
    private HashMap<String, String> authHeaders;
    private View topbarProgressView;
    /**
     * 认证是否成功
     */
    private boolean authSucceeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // onPageFinished posts the delayed close through this handler.
        handler = new Handler();
        /*
         * 处理页面跳转逻辑
		 */
        Intent intent = getIntent();
        intent.getExtras();
        if (intent.hasExtra("shaishufang.authPage")) {
            setContentView(R.layout.oauth_old);
            initToolbar();
            initWebView();
            webView.loadUrl(ServerSetting.rewrite(intent.getStringExtra("shaishufang.authPage")),
                    authHeaders);

        }
    }

    /**
     * 判断按下的按键，如果是Back键，则返回WEB页面的上一页（如果有的话）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a successful login, back closes with RESULT_OK. Otherwise back steps through the web
        // history and closes with RESULT_CANCELED only once that history runs out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (authSucceeded) {
                this.setResult(RESULT_OK);
                this.finish();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.setResult(RESULT_CANCELED);
                this.finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // removeAllCookie clears the WebView cookie store for every site, so the next login page
        // starts with no session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        webView.clearFormData();
        super.finish();
    }

    private void initToolbar() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back key, this button never steps back through the web history. It
                // closes at once and reports the current flag.
                if (authSucceeded) {
                    BindThirtyPartyWithOAuthActivity.this.setResult(RESULT_OK);
                } else {
                    BindThirtyPartyWithOAuthActivity.this.setResult(RESULT_CANCELED);
                }
                BindThirtyPartyWithOAuthActivity.this.finish();
            }
        });
        // The first progress view is hidden for good. The second one is shown while a page loads.
        findViewById(R.id.topbar_progress).setVisibility(View.GONE);
        topbarProgressView = findViewById(R.id.topbar_progress2);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.auth_page);
        WebSettings webSettings = webView.getSettings();
        // A missing pref is appended as the text "null". Base64 NO_WRAP keeps the header value on
        // a single line, with no trailing newline.
        String username = AppPrefs.get(this, "NAME", null);
        String password = AppPrefs.get(this, "PASSWORD", null);
        authHeaders = new HashMap<String, String>();
        StringBuilder authValue = new StringBuilder();
        authValue.append(username).append(":").append(password);
        try {
            String authEncoded = "Basic " + Base64.encodeToString(authValue.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            // These headers are passed only to the first loadUrl call, not to pages opened later
            // from links.
            authHeaders.put("Authorization", authEncoded);
        } catch (UnsupportedEncodingException e) {
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The success check is a substring match on the URL, so query strings or a
                // different host still count.
                if (url.indexOf("index.php/mobile/user/loginsucceed") != -1) {
                    /*
                     * 认证成功，页面加载结束后关闭
					 */
                    authSucceeded = true;
                } else {
                    authSucceeded = false;
                }
                topbarProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The one-second delay keeps the success page visible before the screen closes.
                // The result is set first, so the close reports RESULT_OK.
                if (url.indexOf("index.php/mobile/user/loginsucceed") != -1) {
                    authSucceeded = true;
                    BindThirtyPartyWithOAuthActivity.this.setResult(RESULT_OK);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else {
                    topbarProgressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // These network errors show a toast and close the screen without setting a result,
                // so the caller sees the default RESULT_CANCELED unless a result was set earlier.
                // Other error codes are ignored.
                switch (errorCode) {
                    case ERROR_HOST_LOOKUP:
                    case ERROR_TIMEOUT:
                    case ERROR_PROXY_AUTHENTICATION:
                    case ERROR_IO:
                    case ERROR_BAD_URL:
                        Toast.makeText(BindThirtyPartyWithOAuthActivity.this, getString(R.string.webview_error), Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    default:
                        // do nothing
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Every script alert, confirm, prompt and before-unload request is cancelled as
                // soon as it arrives, so the page always gets a negative answer.
                result.cancel();
                return false;
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                result.cancel();
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                result.cancel();
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                result.cancel();
                return false;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The custom-view request is declined by reporting it hidden at once.
                callback.onCustomViewHidden();
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Returning true tells the WebView that the new-window request is handled here.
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
