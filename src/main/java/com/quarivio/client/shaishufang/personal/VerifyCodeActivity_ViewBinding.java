/*
 * Connects VerifyCodeActivity's annotated fields to views found under a given root view and sends
 * clicks on the resend and confirm buttons to its onClick. The constructor looks up each required
 * view by id and casts it to the field's type. It keeps the two clickable views so unbind can
 * detach their listeners. unbind clears every field and listener and may run only once.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.VerificationCodeInput;

/**
 * T is the activity whose fields are written directly, so those fields cannot be private.
 */
public class VerifyCodeActivity_ViewBinding<T extends VerifyCodeActivity> implements Unbinder {
    protected T target;

    private View getVerifyCodeButtonView;
    private View confirmButtonView;

    @UiThread
    public VerifyCodeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // A required lookup throws with the field name in the message when the id is not found
        // under source.
        target.verifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.verifyCodeEditText, "field 'verifyCodeEditText'", VerificationCodeInput.class);
        view = Utils.findRequiredView(source, R.id.getVerifyCodeButton, "field 'getVerifyCodeButton' and method 'onClick'");
        target.getVerifyCodeButton = Utils.castView(view, R.id.getVerifyCodeButton, "field 'getVerifyCodeButton'", Button.class);
        getVerifyCodeButtonView = view;
        // The debouncing listener ignores a repeat click until the main thread has handled the
        // previous one, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
        target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
        confirmButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
        target.verifyMobileTextView = Utils.findRequiredViewAsType(source, R.id.verifyMobileTextView, "field 'verifyMobileTextView'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is nulled at the end, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.verifyCodeEditText = null;
        target.getVerifyCodeButton = null;
        target.confirmButton = null;
        target.customerToolBar = null;
        target.verifyMobileTextView = null;
        target.rootView = null;

        // Listeners are removed from the kept views, since clearing the fields alone would leave
        // them attached to the activity.
        getVerifyCodeButtonView.setOnClickListener(null);
        getVerifyCodeButtonView = null;
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;

        this.target = null;
    }
}
