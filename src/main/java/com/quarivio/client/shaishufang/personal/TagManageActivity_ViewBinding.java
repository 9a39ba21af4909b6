/*
 * Binds the six views of a TagManageActivity screen into that activity's fields, and later clears
 * them. The constructor looks up each view by id in the given root view and casts it to the
 * field's type. unbind sets the same fields to null and then drops the held activity, so each
 * binding can be unbound only once.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.ListIndexView;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class TagManageActivity_ViewBinding<T extends TagManageActivity> implements Unbinder {

    protected T target;

    @UiThread
    public TagManageActivity_ViewBinding(T target, View view) {

        this.target = target;

        // The quoted string names the field in the error raised when a required view is missing or
        // has another type, so a layout change fails at bind time and not at first use.
        target.customerToolBar = Utils.findRequiredViewAsType(view, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.listIndexView = Utils.findRequiredViewAsType(view, R.id.listIndexView, "field 'listIndexView'", ListIndexView.class);
        target.touchingCharTextView = Utils.findRequiredViewAsType(view, R.id.touchingCharTextView, "field 'touchingCharTextView'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.loadingLayout = Utils.findRequiredViewAsType(view, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {

        T target = this.target;
        // A second unbind finds target already null and throws, which reports a double unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.customerToolBar = null;
        target.recyclerView = null;
        target.listIndexView = null;
        target.touchingCharTextView = null;
        target.progressBar = null;
        target.loadingLayout = null;

        // Clearing target last is what arms the check above for any later call.
        this.target = null;
    }
}
