/*
 * Assigns the toolbar, WebView and progress bar of a SettingWebViewActivity from its layout,
 * throwing at bind time if any of them is absent or of another type. unbind() nulls them again and
 * may run only once.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class SettingWebViewActivity_ViewBinding<T extends SettingWebViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The null check makes a repeated unbind() fail loudly instead of touching a target that was
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.webView = null;
    target.progressBar = null;

    this.target = null;
  }
}
