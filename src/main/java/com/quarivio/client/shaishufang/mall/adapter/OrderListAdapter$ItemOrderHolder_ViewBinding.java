/*
 * Wires the five views of one sub-order section into an ItemOrderHolder and clears them again. The
 * constructor looks each view up by id and casts it. unbind nulls each field and then the target,
 * so a repeated unbind throws.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class OrderListAdapter$ItemOrderHolder_ViewBinding<T extends OrderListAdapter.ItemOrderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OrderListAdapter$ItemOrderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Resource ids and field names differ here, so a layout id change must be made in this call
    // and in the holder's annotation.
    target.orderNumberTextView = Utils.findRequiredViewAsType(source, R.id.itemOrderNumberTextView, "field 'orderNumberTextView'", TextView.class);
    target.bookCoverRecyclerView = Utils.findRequiredViewAsType(source, R.id.itemOrderBookCoverRecyclerView, "field 'bookCoverRecyclerView'", RecyclerView.class);
    target.orderNameTextView = Utils.findRequiredViewAsType(source, R.id.itemOrderNameTextView, "field 'orderNameTextView'", TextView.class);
    // The id itemmOrderSeeLogisticsTextView must match the layout exactly as spelled.
    target.seeLogisticsTextView = Utils.findRequiredViewAsType(source, R.id.itemmOrderSeeLogisticsTextView, "field 'seeLogisticsTextView'", TextView.class);
    target.itemOrderMsgTextView = Utils.findRequiredViewAsType(source, R.id.itemOrderMsgTextView, "field 'itemOrderMsgTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderNumberTextView = null;
    target.bookCoverRecyclerView = null;
    target.orderNameTextView = null;
    target.seeLogisticsTextView = null;
    target.itemOrderMsgTextView = null;

    // Clearing the target last makes the guard above fire on any later unbind.
    this.target = null;
  }
}
