/*
 * Fills TagHolder's tagGroupView from the row view through ButterKnife and nulls it on unbind;
 * unbind works once, and a second call throws IllegalStateException.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.TagsGroupView;

public class ScanResultActivityAdapter$TagHolder_ViewBinding<T extends ScanResultActivityAdapter.TagHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ScanResultActivityAdapter$TagHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a TagsGroupView.
    target.tagGroupView = Utils.findRequiredViewAsType(source, R.id.tagGroupView, "field 'tagGroupView'", TagsGroupView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tagGroupView = null;

    this.target = null;
  }
}
