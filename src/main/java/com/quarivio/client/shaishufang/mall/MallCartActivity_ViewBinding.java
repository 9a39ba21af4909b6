/*
 * Binds the cart screen's eleven views by resource ID into a MallCartActivity and forwards clicks
 * on the select-book and pay buttons to its onClick. Construction requires every view to be
 * present with the declared type and throws otherwise. unbind nulls the fields, removes both
 * listeners and clears the target, and it throws if called a second time.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class MallCartActivity_ViewBinding<T extends MallCartActivity> implements Unbinder {
    protected T target;

    /**
     * The two clickable views, held here so unbind can detach their listeners after the target
     * fields have been nulled.
     */
    private View selectBookView;
    private View payView;

    @UiThread
    public MallCartActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.selectBookTextView, "field 'selectBookTextView' and method 'onClick'");
        target.selectBookTextView = Utils.castView(view, R.id.selectBookTextView, "field 'selectBookTextView'", TextView.class);
        selectBookView = view;
        // Debounced forwarding to the activity's single onClick, which tells the select-book and
        // pay buttons apart by view ID.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.freightLayout = Utils.findRequiredViewAsType(source, R.id.freightLayout, "field 'freightLayout'", LinearLayout.class);
        target.totalMoneyTextView = Utils.findRequiredViewAsType(source, R.id.totalMoneyTextView, "field 'totalMoneyTextView'", TextView.class);
        target.preferentialTextView = Utils.findRequiredViewAsType(source, R.id.preferentialTextView, "field 'preferentialTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.payTextView, "field 'payTextView' and method 'onClick'");
        target.payTextView = Utils.castView(view, R.id.payTextView, "field 'payTextView'", TextView.class);
        payView = view;
        // Same wiring for the pay button, whose click may open the freight confirmation dialog in
        // the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.freightTextView = Utils.findRequiredViewAsType(source, R.id.freightTextView, "field 'freightTextView'", TextView.class);
        target.totalMoneyLayout = Utils.findRequiredViewAsType(source, R.id.totalMoneyLayout, "field 'totalMoneyLayout'", LinearLayout.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
        target.totalBookTextView = Utils.findRequiredViewAsType(source, R.id.totalBookTextView, "field 'totalBookTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.customerToolBar = null;
        target.recyclerView = null;
        target.selectBookTextView = null;
        target.freightLayout = null;
        target.totalMoneyTextView = null;
        target.preferentialTextView = null;
        target.payTextView = null;
        target.freightTextView = null;
        target.totalMoneyLayout = null;
        target.loadingLayout = null;
        target.totalBookTextView = null;

        // Detaching the listeners releases their captured reference to the activity.
        selectBookView.setOnClickListener(null);
        selectBookView = null;
        payView.setOnClickListener(null);
        payView = null;

        // Cleared last, which arms the repeat-call check at the top of this method.
        this.target = null;
    }
}
