/*
 * Binds five views of SuggestBookActivity's layout into its fields and sends clicks on the
 * want-list icon and the toolbar-left icon to the activity's onClick. unbind nulls those fields,
 * removes the two listeners and clears target, so a second unbind throws.
 */
package com.quarivio.client.shaishufang.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class SuggestBookActivity_ViewBinding<T extends SuggestBookActivity> implements Unbinder {
	protected T target;

	/**
	 * These two views carry click listeners and are kept here so unbind can remove the listeners
	 * after the target's fields are nulled.
	 */
	private View wantListView;
	private View toolbarLeftView;

	@UiThread
	public SuggestBookActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType fails with an exception if the id is missing or the view has
		// another type.
		target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
		view = Utils.findRequiredView(source, R.id.wantListImageView, "field 'wantListImageView' and method 'onClick'");
		target.wantListImageView = Utils.castView(view, R.id.wantListImageView, "field 'wantListImageView'", ImageView.class);
		wantListView = view;
		// Both clickable views forward to the same debounced target.onClick, which branches on the
		// view's id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.wantNumTextView = Utils.findRequiredViewAsType(source, R.id.wantNumTextView, "field 'wantNumTextView'", TextView.class);
		target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
		view = Utils.findRequiredView(source, R.id.toolbarLeftImageView, "field 'toolbarLeftImageView' and method 'onClick'");
		target.toolbarLeftImageView = Utils.castView(view, R.id.toolbarLeftImageView, "field 'toolbarLeftImageView'", ImageView.class);
		toolbarLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// Reached when unbind has already run, since target is set to null at its end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.titleTextView = null;
		target.wantListImageView = null;
		target.wantNumTextView = null;
		target.recyclerView = null;
		target.toolbarLeftImageView = null;

		// Listeners are removed through the binding's own references, because the target's fields
		// are already null at this point.
		wantListView.setOnClickListener(null);
		wantListView = null;
		toolbarLeftView.setOnClickListener(null);
		toolbarLeftView = null;

		this.target = null;
	}
}
