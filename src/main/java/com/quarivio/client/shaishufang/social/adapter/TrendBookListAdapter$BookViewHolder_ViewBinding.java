/*
 * Looks up the four views of a book row inside the inflated row view and stores them in the
 * holder's fields, then sets those fields back to null on unbind. The constructor uses
 * findRequiredViewAsType, which fails when an id is missing or the view has another type, so the
 * book row layout must contain all four ids with these widget types. Unbind is expected after
 * construction and only once per binding.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class TrendBookListAdapter$BookViewHolder_ViewBinding<T extends TrendBookListAdapter.BookViewHolder> implements Unbinder {
    /**
     * Holder whose fields get filled; unbind sets this to null, which is how a repeated unbind is
     * detected.
     */
    protected T target;

    @UiThread
    public TrendBookListAdapter$BookViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
        target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
        target.trendNumTextView = Utils.findRequiredViewAsType(source, R.id.trendNumTextView, "field 'trendNumTextView'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws, so each binding can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bookCoverImageView = null;
        target.bookNameTextView = null;
        target.trendNumTextView = null;
        target.rootView = null;
    }
}
