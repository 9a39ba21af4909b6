/*
 * Binds the views of a NewBookFindFragment layout into the fragment's fields and forwards clicks
 * on four of them to the fragment's onClick. The constructor looks up each view by id inside the
 * source view and casts it to the field's type. The four clickable views are also kept in this
 * binding's own fields, so unbind can detach their listeners after it has nulled the fragment's
 * fields. unbind can run only once, because it clears target at the end and a second call then
 * throws.
 */
package com.quarivio.client.shaishufang.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.MyScrollView;
import com.quarivio.client.shaishufang.view.MySwipeRefreshLayout;

/**
 * T lets the binding accept the fragment or any subclass of it, and keeps the target's static type
 * for field assignment.
 */
public class NewBookFindFragment_ViewBinding<T extends NewBookFindFragment> implements Unbinder {
	/**
	 * Non-null from construction until unbind; unbind treats null as the marker that the bindings
	 * are already cleared.
	 */
	protected T target;

	/**
	 * Holds each view that received a click listener, so unbind can still reach it after the
	 * target's matching field is set to null.
	 */
	private View wantListView;
	private View newBookTitleView;
	private View hotBookTitleView;
	private View recommendBookTitleView;

	@UiThread
	public NewBookFindFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails with an exception when the id is absent from source; the
		// description string names both the field and the click method for that error message.
		view = Utils.findRequiredView(source, R.id.wantListImageView, "field 'wantListImageView' and method 'onClick'");
		target.wantListImageView = Utils.castView(view, R.id.wantListImageView, "field 'wantListImageView'", ImageView.class);
		wantListView = view;
		// The debouncing listener drops rapid repeat clicks before forwarding. All four clickable
		// views call the same target.onClick, so the fragment must tell them apart by the view's
		// id.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		// findRequiredViewAsType does the lookup and the cast in one step, and fails if the view
		// is missing or of another type.
		target.wantNumTextView = Utils.findRequiredViewAsType(source, R.id.wantNumTextView, "field 'wantNumTextView'", TextView.class);
		target.bannerImageView = Utils.findRequiredViewAsType(source, R.id.bannerImageView, "field 'bannerImageView'", ConvenientBanner.class);
		view = Utils.findRequiredView(source, R.id.newBookTitleLayout, "field 'newBookTitleLayout' and method 'onClick'");
		target.newBookTitleLayout = Utils.castView(view, R.id.newBookTitleLayout, "field 'newBookTitleLayout'", LinearLayout.class);
		newBookTitleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.newBookRecyclerView = Utils.findRequiredViewAsType(source, R.id.newBookRecyclerView, "field 'newBookRecyclerView'", RecyclerView.class);
		view = Utils.findRequiredView(source, R.id.hotBookTitleLayout, "field 'hotBookTitleLayout' and method 'onClick'");
		target.hotBookTitleLayout = Utils.castView(view, R.id.hotBookTitleLayout, "field 'hotBookTitleLayout'", LinearLayout.class);
		hotBookTitleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.hotBookRecyclerView = Utils.findRequiredViewAsType(source, R.id.hotBookRecyclerView, "field 'hotBookRecyclerView'", RecyclerView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", MySwipeRefreshLayout.class);
		target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", MyScrollView.class);
		view = Utils.findRequiredView(source, R.id.recommendBookTitleLayout, "field 'recommendBookTitleLayout' and method 'onClick'");
		target.recommendBookTitleLayout = Utils.castView(view, R.id.recommendBookTitleLayout, "field 'recommendBookTitleLayout'", LinearLayout.class);
		recommendBookTitleView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.newBookFindTipsImageView = Utils.findRequiredViewAsType(source, R.id.newBookFindTipsImageView, "field 'newBookFindTipsImageView'", ImageView.class);
		// Two fixed book slots, suffixed 1 and 2, each bind a cover, name, author, cart-status
		// view and the containing layout.
		target.bookCoverImageView1 = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView1, "field 'bookCoverImageView1'", ImageView.class);
		target.bookNameTextView1 = Utils.findRequiredViewAsType(source, R.id.bookNameTextView1, "field 'bookNameTextView1'", TextView.class);
		target.bookAuthorTextView1 = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView1, "field 'bookAuthorTextView1'", TextView.class);
		target.cartStatusImageView1 = Utils.findRequiredViewAsType(source, R.id.cartStatusImageView1, "field 'cartStatusImageView1'", ImageView.class);
		target.bookLayout1 = Utils.findRequiredViewAsType(source, R.id.bookLayout1, "field 'bookLayout1'", LinearLayout.class);
		target.bookCoverImageView2 = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView2, "field 'bookCoverImageView2'", ImageView.class);
		target.bookNameTextView2 = Utils.findRequiredViewAsType(source, R.id.bookNameTextView2, "field 'bookNameTextView2'", TextView.class);
		target.bookAuthorTextView2 = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView2, "field 'bookAuthorTextView2'", TextView.class);
		target.cartStatusImageView2 = Utils.findRequiredViewAsType(source, R.id.cartStatusImageView2, "field 'cartStatusImageView2'", ImageView.class);
		target.bookLayout2 = Utils.findRequiredViewAsType(source, R.id.bookLayout2, "field 'bookLayout2'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// Guards against a second unbind, since target is set to null at the end of the first one.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// Nulling every bound field drops the fragment's references to views of the layout this
		// binding was created from.
		target.wantListImageView = null;
		target.wantNumTextView = null;
		target.bannerImageView = null;
		target.newBookTitleLayout = null;
		target.newBookRecyclerView = null;
		target.hotBookTitleLayout = null;
		target.hotBookRecyclerView = null;
		target.swipeRefreshLayout = null;
		target.scrollView = null;
		target.recommendBookTitleLayout = null;
		target.newBookFindTipsImageView = null;
		target.bookCoverImageView1 = null;
		target.bookNameTextView1 = null;
		target.bookAuthorTextView1 = null;
		target.cartStatusImageView1 = null;
		target.bookLayout1 = null;
		target.bookCoverImageView2 = null;
		target.bookNameTextView2 = null;
		target.bookAuthorTextView2 = null;
		target.cartStatusImageView2 = null;
		target.bookLayout2 = null;

		// Listeners are removed through the binding's own view references, because the target's
		// fields are already null at this point.
		wantListView.setOnClickListener(null);
		wantListView = null;
		newBookTitleView.setOnClickListener(null);
		newBookTitleView = null;
		hotBookTitleView.setOnClickListener(null);
		hotBookTitleView = null;
		recommendBookTitleView.setOnClickListener(null);
		recommendBookTitleView = null;

		// Cleared last, so any later unbind call hits the guard above.
		this.target = null;
	}
}
