/*
 * Connects the six views of the search screen layout to the activity's fields and detaches them
 * again. The constructor finds each view by id under the given source view with a required, typed
 * lookup, so a missing view or one of another class fails at bind time rather than showing up
 * later as a null field. unbind nulls every field and then the stored target.
 */
package com.quarivio.client.shaishufang;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class OtherHomeSearchActivity_ViewBinding<T extends OtherHomeSearchActivity> implements Unbinder {
    protected T target;

    @UiThread
    public OtherHomeSearchActivity_ViewBinding(T target, View source) {
        // The target is kept so that unbind can later clear the same object's fields.
        this.target = target;

        target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
        target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
        target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
        target.clearhistoryImageView = Utils.findRequiredViewAsType(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target marks bindings that are already cleared, so calling unbind twice throws
        // instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.customerSearchTitle = null;
        target.recyclerView = null;
        target.loadingLayout = null;
        target.historyLinearLayout = null;
        target.historyFlexboxLayout = null;
        target.clearhistoryImageView = null;

        this.target = null;
    }
}
