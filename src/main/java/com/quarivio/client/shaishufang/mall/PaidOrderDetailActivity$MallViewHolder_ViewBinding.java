/*
 * Fills the four view fields of a MallViewHolder from one inflated order block and nulls them on
 * unbind; MallViewHolder's ButterKnife.bind call reaches this class through its name.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class PaidOrderDetailActivity$MallViewHolder_ViewBinding<T extends PaidOrderDetailActivity.MallViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PaidOrderDetailActivity$MallViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Layout ids differ from the field names, for example id orderDetailPackage feeds
    // orderDetailPackageText; a missing id or a wrong view type throws here.
    target.orderDetailPackageText = Utils.findRequiredViewAsType(source, R.id.orderDetailPackage, "field 'orderDetailPackageText'", TextView.class);
    target.orderDetailBookLinearLayout = Utils.findRequiredViewAsType(source, R.id.orderDetailBook, "field 'orderDetailBookLinearLayout'", LinearLayout.class);
    target.orderDetailNumberTextView = Utils.findRequiredViewAsType(source, R.id.orderDetailNumber, "field 'orderDetailNumberTextView'", TextView.class);
    target.orderDetailLogisticsTextView = Utils.findRequiredViewAsType(source, R.id.orderDetailLogistics, "field 'orderDetailLogisticsTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first unbind sets target to null after clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderDetailPackageText = null;
    target.orderDetailBookLinearLayout = null;
    target.orderDetailNumberTextView = null;
    target.orderDetailLogisticsTextView = null;

    this.target = null;
  }
}
