/*
 * Butter Knife binding for InteractionActivity. The constructor must run before the four bound
 * views are used, since the activity calls initViews on them right after binding. unbind sets them
 * back to null exactly once.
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

public class InteractionActivity_ViewBinding<T extends InteractionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InteractionActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once when the layout lacks the id or holds a view of another class,
    // naming the field in the message.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the target reference is cleared at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;
    target.loadingLayout = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
