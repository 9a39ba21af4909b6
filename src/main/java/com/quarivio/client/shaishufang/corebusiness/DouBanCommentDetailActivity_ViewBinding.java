/*
 * Looks up the five views of DouBanCommentDetailActivity by resource id, assigns them to its
 * fields and nulls them on unbind. Each lookup is required and typed, so a missing or mismatched
 * view fails at bind time. unbind throws IllegalStateException if called after bindings are
 * already cleared.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class DouBanCommentDetailActivity_ViewBinding<T extends DouBanCommentDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DouBanCommentDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when a lookup fails.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.authorTextView = Utils.findRequiredViewAsType(source, R.id.authorTextView, "field 'authorTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call is rejected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.titleTextView = null;
    target.authorTextView = null;
    target.timeTextView = null;
    target.webView = null;

    this.target = null;
  }
}
