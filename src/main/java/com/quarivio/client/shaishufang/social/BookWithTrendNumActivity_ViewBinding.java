/*
 * Binds BookWithTrendNumActivity's book-count text, grid RecyclerView and custom toolbar by id,
 * and the constructor is marked for the UI thread. Binding throws if a required view is absent or
 * has another type. unbind sets all three fields back to null and drops the target. A second
 * unbind therefore finds a null target and throws IllegalStateException rather than clearing
 * twice.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class BookWithTrendNumActivity_ViewBinding<T extends BookWithTrendNumActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BookWithTrendNumActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.bookCountTextView = Utils.findRequiredViewAsType(source, R.id.bookCountTextView, "field 'bookCountTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCountTextView = null;
    target.recyclerView = null;
    target.customerToolBar = null;

    this.target = null;
  }
}
