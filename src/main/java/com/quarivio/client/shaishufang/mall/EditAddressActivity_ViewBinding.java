/*
 * Fills EditAddressActivity's view fields from the given source view, and sends clicks on the
 * district text view to target.onClick through a debouncing listener. unbind clears the fields,
 * removes that listener and drops the target.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class EditAddressActivity_ViewBinding<T extends EditAddressActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the click listener after the target's field has been cleared.
     */
    private View districtView;

    @UiThread
    public EditAddressActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
        target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
        target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
        View view;
        // The view is looked up as a plain View first because it serves both as a field and as a
        // click source. castView then checks that it is a TextView.
        view = Utils.findRequiredView(source, R.id.districtTextView, "field 'districtTextView' and method 'onClick'");
        target.districtTextView = Utils.castView(view, R.id.districtTextView, "field 'districtTextView'", TextView.class);
        districtView = view;
        // The debouncing listener ignores repeat clicks that arrive before the current one is
        // handled, so a quick double tap opens the picker once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
        target.detailAddressEditText = Utils.findRequiredViewAsType(source, R.id.detailAddressEditText, "field 'detailAddressEditText'", EditText.class);
        target.postCodeEditText = Utils.findRequiredViewAsType(source, R.id.postCodeEditText, "field 'postCodeEditText'", EditText.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.customerToolBar = null;
        target.nameEditText = null;
        target.phoneEditText = null;
        target.districtTextView = null;
        target.detailAddressEditText = null;
        target.postCodeEditText = null;

        // Detaching the listener stops the view from calling onClick on an activity that is no
        // longer bound.
        districtView.setOnClickListener(null);
        districtView = null;

        this.target = null;
    }
}
