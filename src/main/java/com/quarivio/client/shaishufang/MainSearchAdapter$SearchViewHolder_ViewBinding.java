/*
 * Connects the three views of one search result row to the holder's fields and detaches them
 * later. The constructor finds each view by id in the row's root view with a required, typed
 * lookup, so a missing or wrongly typed view fails at bind time rather than leaving a null field;
 * unbind then nulls the same three fields.
 */
package com.quarivio.client.shaishufang;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainSearchAdapter$SearchViewHolder_ViewBinding<T extends MainSearchAdapter.SearchViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MainSearchAdapter$SearchViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
        target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
        target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target field doubles as the bound flag, so a second unbind call throws instead of
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.bookCoverImageView = null;
        target.bookNameOnCoverTextView = null;
        target.bookNameTextView = null;

        this.target = null;
    }
}
