/*
 * Fills ContactUsActivity's two TextView fields from the given source view, and clears them again
 * in unbind.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ContactUsActivity_ViewBinding<T extends ContactUsActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ContactUsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view is not a TextView.
        target.copyTextView = Utils.findRequiredViewAsType(source, R.id.copyTextView, "field 'copyTextView'", TextView.class);
        target.serverEmailTextView = Utils.findRequiredViewAsType(source, R.id.serverEmailTextView, "field 'serverEmailTextView'", TextView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // Unbinding is allowed once. A second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.copyTextView = null;
        target.serverEmailTextView = null;

        this.target = null;
    }
}
