/*
 * Binds the title row's single text view into the holder and clears it on unbind, with the same
 * required lookup and the same clear-once rule as the book row binding.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class TrendBookListAdapter$TitleViewHolder_ViewBinding<T extends TrendBookListAdapter.TitleViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public TrendBookListAdapter$TitleViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Null here means unbind already ran, so a repeat call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
    }
}
