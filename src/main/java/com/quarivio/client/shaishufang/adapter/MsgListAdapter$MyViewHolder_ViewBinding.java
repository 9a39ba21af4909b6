/*
 * Binds MsgListAdapter.MyViewHolder's six view fields to views found by id in an item view, and
 * unbind clears them again. The constructor must run on the UI thread, fills each field in turn,
 * and keeps the holder so unbind can null the same fields.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MsgListAdapter$MyViewHolder_ViewBinding<T extends MsgListAdapter.MyViewHolder> implements Unbinder {
    /**
     * Holder being bound; set to null by unbind.
     */
    protected T target;

    @UiThread
    public MsgListAdapter$MyViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is of another class, and
        // the quoted field name appears in that error.
        target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
        target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
        target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
        target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
        target.unreadNumTextView = Utils.findRequiredViewAsType(source, R.id.unreadNumTextView, "field 'unreadNumTextView'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind reaches here with target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.userHeadImageView = null;
        target.userNameTextView = null;
        target.timeTextView = null;
        target.contentTextView = null;
        target.unreadNumTextView = null;
        target.rootView = null;

        // Clearing the reference marks the binding as released, so later unbind calls fail instead
        // of repeating.
        this.target = null;
    }
}
