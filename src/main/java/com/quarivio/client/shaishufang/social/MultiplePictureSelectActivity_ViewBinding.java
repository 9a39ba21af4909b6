/*
 * Connects the toolbar and the grid view of the layout to the picture select activity's fields,
 * and clears them again on unbind. Each lookup fails with an error naming the field if the view is
 * missing. A second unbind call throws because target is already null.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class MultiplePictureSelectActivity_ViewBinding<T extends MultiplePictureSelectActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MultiplePictureSelectActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description string is only used in the error message when the id is not found in source
    // or has another type.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;

    this.target = null;
  }
}
