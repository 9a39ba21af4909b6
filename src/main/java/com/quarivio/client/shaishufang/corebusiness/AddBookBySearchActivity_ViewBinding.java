/*
 * Connects AddBookBySearchActivity's annotated fields to views found in source, and wires the
 * create-book button to the activity's onClick. unbind later nulls those fields and removes the
 * listener. The constructor must run on the UI thread after the layout containing all eight ids is
 * set. unbind may be called only once: a second call throws because target is already null.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;

public class AddBookBySearchActivity_ViewBinding<T extends AddBookBySearchActivity> implements Unbinder {
    protected T target;
    /**
     * Kept so that unbind can detach the click listener from the button after the target's fields
     * are nulled.
     */
    private View createBookView;
    @UiThread
    public AddBookBySearchActivity_ViewBinding(final T target, View source) {
        this.target = target;
        // Each lookup fails with the quoted field description if the id is absent from source or
        // the view has another type.
        target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
        target.searchResultRecyclerView = Utils.findRequiredViewAsType(source, R.id.searchResultRecyclerView, "field 'searchResultRecyclerView'", RecyclerView.class);
        target.suggestRecyclerView = Utils.findRequiredViewAsType(source, R.id.suggestRecyclerView, "field 'suggestRecyclerView'", RecyclerView.class);
        View view;
        // Looked up and cast in two steps because the same view is both stored in the field and
        // given the click listener.
        view = Utils.findRequiredView(source, R.id.createBookButton, "field 'createBookButton' and method 'onClick'");
        target.createBookButton = Utils.castView(view, R.id.createBookButton, "field 'createBookButton'", Button.class);
        createBookView = view;
        // The debouncing listener ignores repeat clicks that arrive in quick succession, so one
        // tap opens the create screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", LinearLayout.class);
        target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
        target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
        target.clearhistoryImageView = Utils.findRequiredViewAsType(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, which would otherwise fail on the nulled fields and
        // listener.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target.customerSearchTitle = null;
        target.searchResultRecyclerView = null;
        target.suggestRecyclerView = null;
        target.createBookButton = null;
        target.emptyLayout = null;
        target.historyLinearLayout = null;
        target.historyFlexboxLayout = null;
        target.clearhistoryImageView = null;
        // Removing the listener drops the button's reference to the activity through the anonymous
        // listener.
        createBookView.setOnClickListener(null);
        createBookView = null;
        this.target = null;
    }
}
