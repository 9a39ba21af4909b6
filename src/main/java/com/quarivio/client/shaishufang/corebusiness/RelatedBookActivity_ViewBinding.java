/*
 * Looks up the six views of a RelatedBookActivity layout and stores them in the activity's fields.
 * unbind clears them again. The required-view lookups throw when an id is missing or has the wrong
 * class. No listeners are attached here, because the activity wires its own in initViews.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class RelatedBookActivity_ViewBinding<T extends RelatedBookActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RelatedBookActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.flashImageView = Utils.findRequiredViewAsType(source, R.id.flashImageView, "field 'flashImageView'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'emptyTextView'", TextView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.frameLayout = null;
    target.flashImageView = null;
    target.recyclerView = null;
    target.emptyTextView = null;
    target.searchLayout = null;

    // Clearing target marks this binding as used.
    this.target = null;
  }
}
