/*
 * Binds PaySuccessActivity's two TextViews by id and clears them on unbind. Both lookups are
 * required, so a layout without either id, or with another view type under it, makes construction
 * fail.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * PaySuccessActivity 的ViewBinding
 *
 */
public class PaySuccessActivity_ViewBinding<T extends PaySuccessActivity> implements Unbinder {
    protected T target;

    @UiThread
    public PaySuccessActivity_ViewBinding(T target, View source) {
        // The target is kept so that unbind can null the same two fields later.
        this.target = target;

        target.orderNumberTextView = Utils.findRequiredViewAsType(source, R.id.orderNumberTextView, "field 'orderNumberTextView'", TextView.class);
        target.orderTimeTextView = Utils.findRequiredViewAsType(source, R.id.orderTimeTextView, "field 'orderTimeTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind fails here, since the first call left target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.orderNumberTextView = null;
        target.orderTimeTextView = null;

        this.target = null;
    }
}
