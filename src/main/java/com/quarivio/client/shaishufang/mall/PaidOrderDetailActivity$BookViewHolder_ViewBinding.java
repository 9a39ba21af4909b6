/*
 * Fills the seven view fields of a BookViewHolder from one inflated book row, then clears them
 * again on unbind. ButterKnife.bind(this, view) in BookViewHolder reaches this class through its
 * name, and the constructor looks up every view at once.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * 商品布局
 */
public class PaidOrderDetailActivity$BookViewHolder_ViewBinding<T extends PaidOrderDetailActivity.BookViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PaidOrderDetailActivity$BookViewHolder_ViewBinding(T target, View source) {
    // Kept so unbind can find the holder; a null here marks the bindings as already cleared.
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given type, so
    // the row layout must hold all seven ids.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.bookNumTextView = Utils.findRequiredViewAsType(source, R.id.bookNumTextView, "field 'bookNumTextView'", TextView.class);
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.bookLayout, "field 'bookLayout'", RelativeLayout.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    target.originPriceTextView = Utils.findRequiredViewAsType(source, R.id.originPriceTextView, "field 'originPriceTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call lands here, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.bookNumTextView = null;
    target.bookLayout = null;
    target.priceTextView = null;
    target.originPriceTextView = null;

    this.target = null;
  }
}
