/*
 * Wires the six views of one order row into the fields of a FinishOrderHolder, and clears them
 * again. The constructor finds each view by resource id under the source view and casts it to the
 * field's type. unbind nulls every field and then drops the target, so the binding can be undone
 * only once.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class OrderListAdapter$FinishOrderHolder_ViewBinding<T extends OrderListAdapter.FinishOrderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public OrderListAdapter$FinishOrderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the inflated layout or has another
    // view type. The quoted field name is used in that error message.
    target.orderTimeTextView = Utils.findRequiredViewAsType(source, R.id.orderTimeTextView, "field 'orderTimeTextView'", TextView.class);
    target.orderPriceTextView = Utils.findRequiredViewAsType(source, R.id.orderPriceTextView, "field 'orderPriceTextView'", TextView.class);
    target.itemOrderLinearLayout = Utils.findRequiredViewAsType(source, R.id.itemOrderLinearLayout, "field 'itemOrderLinearLayout'", LinearLayout.class);
    target.contactUsTextView = Utils.findRequiredViewAsType(source, R.id.contactUsTextView, "field 'contactUsTextView'", TextView.class);
    target.orderCountTextView = Utils.findRequiredViewAsType(source, R.id.orderCountTextView, "field 'orderCountTextView'", TextView.class);
    target.repayTextView = Utils.findRequiredViewAsType(source, R.id.repayTextView, "field 'repayTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind gets here because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderTimeTextView = null;
    target.orderPriceTextView = null;
    target.itemOrderLinearLayout = null;
    target.contactUsTextView = null;
    target.orderCountTextView = null;
    target.repayTextView = null;

    // Dropping the target is what arms the guard above for any later unbind.
    this.target = null;
  }
}
