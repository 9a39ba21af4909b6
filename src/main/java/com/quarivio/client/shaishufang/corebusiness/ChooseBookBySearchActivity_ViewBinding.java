/*
 * Looks up the six views of ChooseBookBySearchActivity by resource id, assigns them to its fields
 * and clears them again on unbind. The constructor needs the layout already in place, because
 * every lookup is required and fails if a view is missing or has another type. unbind may run only
 * once; a second call throws IllegalStateException.
 */
package com.quarivio.client.shaishufang.corebusiness;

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

public class ChooseBookBySearchActivity_ViewBinding<T extends ChooseBookBySearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseBookBySearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name identifies which binding failed if the view is absent or of the wrong
    // type.
    target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
    target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.searchResultRecyclerView, "field 'searchResultRecyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
    target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
    target.clearhistoryImageView = Utils.findRequiredViewAsType(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this check makes a repeated unbind fail loudly
    // instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerSearchTitle = null;
    target.searchResultRecyclerView = null;
    target.loadingLayout = null;
    target.historyLinearLayout = null;
    target.historyFlexboxLayout = null;
    target.clearhistoryImageView = null;

    this.target = null;
  }
}
