/*
 * Assigns the picture view of an image row into an ImageHolder and nulls it again on unbind, which
 * also drops the target so a second unbind throws.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookPostDetailAdapter$ImageHolder_ViewBinding<T extends BookPostDetailAdapter.ImageHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookPostDetailAdapter$ImageHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if source has no ImageView with this id, naming the field in the message.
    target.pictureImageView = Utils.findRequiredViewAsType(source, R.id.pictureImageView, "field 'pictureImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pictureImageView = null;

    this.target = null;
  }
}
