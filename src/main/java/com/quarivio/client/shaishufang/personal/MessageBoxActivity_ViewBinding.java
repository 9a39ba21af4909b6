/*
 * Assigns the four annotated view fields of MessageBoxActivity from views found by id under a
 * given root view, and clears them again on unbind. The fields can be used only after the
 * constructor runs. unbind nulls each field and then the stored target, so a second call fails.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class MessageBoxActivity_ViewBinding<T extends MessageBoxActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type makes findRequiredViewAsType
   * throw, and the message names the field.
   */
  @UiThread
  public MessageBoxActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of this method, so this guard turns a repeated unbind into an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;
    target.loadingLayout = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
