/*
 * Binds PayActivity's views and routes its clicks for ButterKnife. The constructor looks up the
 * two pay option layouts, the cancel text and the root view, keeps each in a private field, and
 * gives each a DebouncingOnClickListener that forwards to target.onViewClicked. The payLayout view
 * is only assigned to its field, with no listener. unbind clears the four activity fields,
 * detaches the four listeners through the kept views and drops the target, so a second call
 * throws.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * PayActivity 的ViewBinding
 *
 */
public class PayActivity_ViewBinding<T extends PayActivity> implements Unbinder {
    protected T target;

    /**
     * These keep the clicked views so that unbind can remove their listeners even after the
     * activity's fields are nulled; rootView has no matching field on the activity.
     */
    private View aliPayView;
    private View wechatPayView;
    private View cancelView;
    private View rootView;

    @UiThread
    public PayActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredView fails if the id is missing, and castView fails if the view is not a
        // LinearLayout; the quoted text names the field and method in that error.
        View view = Utils.findRequiredView(source, R.id.aliPayLayout, "field 'aliPayLayout' and method 'onViewClicked'");
        target.aliPayLayout = Utils.castView(view, R.id.aliPayLayout, "field 'aliPayLayout'", LinearLayout.class);
        aliPayView = view;
        // Every listener forwards the clicked view itself, so onViewClicked can tell the four
        // sources apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.wechatPayLayout, "field 'wechatPayLayout' and method 'onViewClicked'");
        target.wechatPayLayout = Utils.castView(view, R.id.wechatPayLayout, "field 'wechatPayLayout'", LinearLayout.class);
        wechatPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancelTextView, "field 'cancelTextView' and method 'onViewClicked'");
        target.cancelTextView = Utils.castView(view, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // payLayout gets no listener; PayActivity uses it only for the enter and exit animations.
        target.payLayout = Utils.findRequiredViewAsType(source, R.id.payLayout, "field 'payLayout'", LinearLayout.class);
        // The root view is bound only for its click, which closes the sheet through onViewClicked.
        view = Utils.findRequiredView(source, R.id.rootView, "method 'onViewClicked'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.aliPayLayout = null;
        target.wechatPayLayout = null;
        target.cancelTextView = null;
        target.payLayout = null;

        // Listeners are removed through the saved views, because the target's matching fields were
        // already cleared above.
        aliPayView.setOnClickListener(null);
        aliPayView = null;
        wechatPayView.setOnClickListener(null);
        wechatPayView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        rootView.setOnClickListener(null);
        rootView = null;

        this.target = null;
    }
}
