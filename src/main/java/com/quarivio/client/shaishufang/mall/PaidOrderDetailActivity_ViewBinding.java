/*
 * Fills the paid-order detail screen's views into a PaidOrderDetailActivity and clears them on
 * unbind, in the usual ButterKnife pattern. The constructor resolves thirteen views by id: ten
 * TextViews, a CustomerToolBar, a RelativeLayout and a LinearLayout. Every lookup is required, so
 * the source layout must contain each id with a matching view type. Otherwise construction fails
 * with the quoted field name in the message. unbind nulls all thirteen fields and then the target
 * reference, after which the activity must not use those fields.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

/**
 * PaidOrderDetailActivity 的ViewBinding
 *
 */
public class PaidOrderDetailActivity_ViewBinding<T extends PaidOrderDetailActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PaidOrderDetailActivity_ViewBinding(T target, View source) {
        // The target is stored first so that unbind can later reach the same activity and clear
        // exactly these fields.
        this.target = target;

        // Each call finds the view under the given id and casts it to the named class; the quoted
        // text only appears in the error raised when the id is missing or the type does not match.
        target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
        target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.phoneTextView, "field 'phoneTextView'", TextView.class);
        target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressTextView, "field 'addressTextView'", TextView.class);
        target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", RelativeLayout.class);
        target.mallListLayout = Utils.findRequiredViewAsType(source, R.id.mallListLayout, "field 'mallListLayout'", LinearLayout.class);
        target.orderPriceTextView = Utils.findRequiredViewAsType(source, R.id.orderPriceTextView, "field 'orderPriceTextView'", TextView.class);
        target.orderTimeTextView = Utils.findRequiredViewAsType(source, R.id.orderTimeTextView, "field 'orderTimeTextView'", TextView.class);
        target.seeLogisticsTextView = Utils.findRequiredViewAsType(source, R.id.seeLogisticsTextView, "field 'seeLogisticsTextView'", TextView.class);
        target.contactUsTextView = Utils.findRequiredViewAsType(source, R.id.contactUsTextView, "field 'contactUsTextView'", TextView.class);
        target.enterTextView = Utils.findRequiredViewAsType(source, R.id.enterTextView, "field 'enterTextView'", TextView.class);
        target.payTextView = Utils.findRequiredViewAsType(source, R.id.payTextView, "field 'payTextView'", TextView.class);
        target.orderCountTextView = Utils.findRequiredViewAsType(source, R.id.orderCountTextView, "field 'orderCountTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The null check turns a repeated unbind into an IllegalStateException, because the first
        // call leaves target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.customerToolBar = null;
        target.nameTextView = null;
        target.phoneTextView = null;
        target.addressTextView = null;
        target.addressLayout = null;
        target.mallListLayout = null;
        target.orderPriceTextView = null;
        target.orderTimeTextView = null;
        target.seeLogisticsTextView = null;
        target.contactUsTextView = null;
        target.enterTextView = null;
        target.payTextView = null;
        target.orderCountTextView = null;

        // Clearing the target reference marks the binding as done, which is what the check at the
        // top of unbind relies on.
        this.target = null;
    }
}
