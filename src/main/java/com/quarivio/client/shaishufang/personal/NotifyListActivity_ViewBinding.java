/*
 * Assigns the toolbar, list, loading layout and refresh layout fields of NotifyListActivity from
 * views found by id under a root view, and clears them on unbind. The fields are usable only after
 * the constructor runs. unbind nulls each field and the stored target, so a second call fails.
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

public class NotifyListActivity_ViewBinding<T extends NotifyListActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: a missing id or a view of an unexpected type makes
   * findRequiredViewAsType throw, naming the field.
   */
  @UiThread
  public NotifyListActivity_ViewBinding(T target, View source) {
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
    // target is nulled once unbind finishes, so this guard rejects a repeated unbind with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;
    target.loadingLayout = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
