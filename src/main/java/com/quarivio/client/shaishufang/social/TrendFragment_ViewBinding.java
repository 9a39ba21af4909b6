/*
 * Assigns TrendFragment's recyclerView and swipeRefreshLayout from views found under the given
 * root, and sets them back to null on unbind; ButterKnife.bind in the fragment creates this
 * binding.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * View bindings for {@link TrendFragment}.
 */
public class TrendFragment_ViewBinding<T extends TrendFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TrendFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The lookup throws, naming the field, if the layout lacks the id or the view has another
        // type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override @CallSuper public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.recyclerView = null;
        target.swipeRefreshLayout = null;

        this.target = null;
    }
}
