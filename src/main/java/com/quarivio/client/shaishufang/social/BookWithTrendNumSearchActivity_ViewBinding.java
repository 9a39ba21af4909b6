/*
 * Connects the search activity's six view fields to views found in an inflated layout, and clears
 * them again later. The constructor looks up each id under source with Butter Knife's required
 * lookup, which fails with an exception naming the field if a view is missing or of another type.
 * unbind sets the same six fields to null and drops the target reference.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class BookWithTrendNumSearchActivity_ViewBinding<T extends BookWithTrendNumSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BookWithTrendNumSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
    target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
    target.clearhistoryImageView = Utils.findRequiredViewAsType(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerSearchTitle = null;
    target.recyclerView = null;
    target.historyLinearLayout = null;
    target.historyFlexboxLayout = null;
    target.clearhistoryImageView = null;
    target.loadingLayout = null;

    this.target = null;
  }
}
