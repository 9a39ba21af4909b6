/*
 * Wires the cover ImageView of one book cell into a MyViewHolder, and nulls it on unbind. Clearing
 * the target makes any second unbind throw.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class OrderListBookImgAdapter$MyViewHolder_ViewBinding<T extends OrderListBookImgAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OrderListBookImgAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if order_bookCoverImageView is missing from the layout or is not an ImageView.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.order_bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;

    this.target = null;
  }
}
