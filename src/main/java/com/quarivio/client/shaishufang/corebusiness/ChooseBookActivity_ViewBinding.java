/*
 * Binds ChooseBookActivity's recycler field to the view in its layout and clears it in unbind. A
 * missing view fails at bind time, and unbinding twice throws because target is nulled after the
 * first call.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ChooseBookActivity_ViewBinding<T extends ChooseBookActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseBookActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
