/*
 * Loads a server payment page in a WebView for the email in the intent, sending the stored NAME
 * and PASSWORD as a Basic Authorization header. Each finished page URL is checked for a success
 * path or a failure path. On success, the dialog sets static flags so that ExportBookListActivity
 * and ExportBookListConfirmActivity close when they resume. isActive stops dialogs once the user
 * has pressed back or the activity is destroyed, and every finish clears all WebView cookies.
 */
package com.quarivio.client.shaishufang;

import com.quarivio.client.shaishufang.myhttp.ServerSetting;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ExportWebPayActivity extends BaseActivity {

    /**
     * True from onCreate until the back button or onDestroy. Page callbacks that arrive after
     * leaving the screen then show no dialog.
     */
    private boolean isActive = false;
    private View progressBar;
    private WebView webView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;

        initHandler();
        Intent intent = getIntent();

        // Without this extra no layout is set and webView stays null.
        if (intent.hasExtra("shaishufang.export.email")) {
            setContentView(R.layout.oauth_old);
            initWebView();
            // ServerSetting.rewrite is applied only to the base URL; the URL-encoded email is
            // appended after it. The one-argument URLEncoder.encode uses the platform default
            // charset.
            loadPayUrl(ServerSetting.rewrite("https://bookroom.example/api2/alipay/wap?email=")
                    + URLEncoder.encode(intent.getStringExtra("shaishufang.export.email")));
        }

    }

    private void loadPayUrl(String url) {
        // A missing preference is concatenated as the text "null".
        String authStr = AppPrefs.getString(this, "NAME", null) + ":"
                + AppPrefs.getString(this, "PASSWORD", null);
        // NO_WRAP keeps the Base64 value on one line, since an HTTP header value cannot contain
        // line breaks.
        String encoded = "Basic " + new String(Base64.encode(authStr.getBytes(), Base64.NO_WRAP));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", encoded);
        webView.loadUrl(url, headers);
    }

    @Override
    public void finish() {
        // Runs on every finish, including the error path and the success dialog. It clears all
        // cookies of the app's WebViews, not only this page's.
        CookieManager.getInstance().removeAllCookie();
        super.finish();
    }

    private void initWebView() {
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isActive = false;
                finish();
            }

        });
        progressBar = findViewById(R.id.topbar_progress);
        webView = (WebView) findViewById(R.id.auth_page);

        WebSettings webseting = webView.getSettings();
        webseting.setBuiltInZoomControls(true);
        webseting.setSupportZoom(true);
        webseting.setJavaScriptEnabled(true);
        webseting.setJavaScriptCanOpenWindowsAutomatically(true);
        webseting.setUseWideViewPort(true); 
        webseting.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself, so redirects stay
                // inside this page.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Only these error codes show the error toast and close the screen. Any other
                // error leaves the page as it is.
                if (errorCode == -2 || errorCode == -8 || errorCode == -5 || errorCode == -7 || errorCode == -12) {
                    Toast.makeText(ExportWebPayActivity.this, getString(R.string.webview_error), Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }

            public void onPageFinished(WebView view, String url) {
                SSFLog.d("AAA", url);
                // Uses a substring match, so the path still matches when a query string or host
                // prefix is present.
                if (url.indexOf("/api2/alipay/html/pay/success") != -1) {
                    if (isActive)
                    new AlertDialog.Builder(ExportWebPayActivity.this).setCancelable(false).setTitle("提示")
                            .setMessage("操作成功！我们会将藏书书目投递到你的邮箱中。")
                            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set before finish so that the two earlier screens see them
                                    // when they resume. The confirm screen finishes when
                                    // paySuccess is true.
                                    ExportBookListActivity.finishOnResume = true;
                                    ExportBookListConfirmActivity.paySuccess = true;
                                    finish();
                                }
                            }).show();
                }
                else if (url.indexOf("/api2/alipay/html/pay/fail") != -1 && isActive) {
                    new AlertDialog.Builder(ExportWebPayActivity.this).setCancelable(false).setTitle("提示")
                            .setMessage("支付失败！")
                            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                // The OK button only dismisses the dialog, and the user stays on
                                // the payment page.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });

    }

    private void initHandler() {
        // Assigns the handler field declared outside this class. Messages with what 1 are ignored,
        // and any other what shows obj as a string in a dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        break;
                    }
                    default:
                        AlertDialog.Builder bld = new AlertDialog.Builder(ExportWebPayActivity.this);
                        bld.setTitle(getString(R.string.notice)).setMessage((String) msg.obj)
                                .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        SSFLog.d("AAA", "AAAAAAAAA");
        // Cleared after destruction so that page callbacks arriving late show no dialog.
        isActive = false;
    }

}
