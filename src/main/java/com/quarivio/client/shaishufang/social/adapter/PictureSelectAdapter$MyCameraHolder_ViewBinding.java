/*
 * Finds the camera tile's root RelativeLayout in the inflated item view and stores it on a
 * PictureSelectAdapter.MyCameraHolder, then clears it on unbind. Construction fails if the id is
 * missing or is not a RelativeLayout. A second unbind throws because the target is already null.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class PictureSelectAdapter$MyCameraHolder_ViewBinding<T extends PictureSelectAdapter.MyCameraHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PictureSelectAdapter$MyCameraHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;

    this.target = null;
  }
}
