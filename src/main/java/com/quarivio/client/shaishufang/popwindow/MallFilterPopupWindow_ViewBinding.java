/*
 * Binds and clears the two view fields of a MallFilterPopupWindow. The constructor looks up a
 * RecyclerView and a RelativeLayout in the source view and stores them on the target, and unbind
 * nulls them again.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class MallFilterPopupWindow_ViewBinding<T extends MallFilterPopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public MallFilterPopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call fails here and the bindings can
    // be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.rootView = null;

    this.target = null;
  }
}
