/*
 * Assigns the activity's @BindView fields from the inflated layout and clears them again on
 * unbind. The constructor looks up each view by id with ButterKnife's required-view helper, which
 * throws when a view is missing or has the wrong type.
 */
package com.quarivio.client.shaishufang.corebusiness.ssfocr;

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

public class OcrRelatedBookActivity_ViewBinding<T extends OcrRelatedBookActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OcrRelatedBookActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the exception message if the lookup fails.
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
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.frameLayout = null;
    target.flashImageView = null;
    target.recyclerView = null;
    target.emptyTextView = null;
    target.searchLayout = null;

    // Clearing target marks the binding as finished, which the check above depends on.
    this.target = null;
  }
}
