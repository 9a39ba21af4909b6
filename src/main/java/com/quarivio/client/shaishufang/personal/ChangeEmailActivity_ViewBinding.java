/*
 * Connects ChangeEmailActivity's annotated fields and click handler to the views of an inflated
 * layout, and undoes that on unbind. The constructor looks up each required id, fails with the
 * given description if a view is missing, and routes confirm clicks to onClick. unbind clears the
 * fields and the listener so the activity no longer holds its views.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class ChangeEmailActivity_ViewBinding<T extends ChangeEmailActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the listener from the same button it was set on.
     */
    private View confirmButtonView;

    @UiThread
    public ChangeEmailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.newEmailEditText = Utils.findRequiredViewAsType(source, R.id.newEmailEditText, "field 'newEmailEditText'", EditText.class);
        View buttonView = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
        target.confirmButton = Utils.castView(buttonView, R.id.confirmButton, "field 'confirmButton'", Button.class);
        confirmButtonView = buttonView;
        // The debouncing listener drops rapid repeat taps, so a double tap calls onClick once.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
        target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.newEmailEditText = null;
        target.confirmButton = null;
        target.customerToolBar = null;

        // Removing the listener drops the anonymous class's reference to target.
        confirmButtonView.setOnClickListener(null);
        confirmButtonView = null;

        this.target = null;
    }
}
