/*
 * Binds NewTrendListFragment's view fields and click handling: the constructor looks up each
 * required view in the inflated layout and assigns it to the fragment's field, and for the six
 * clickable views also installs a debouncing listener that forwards to the fragment's onClick.
 * unbind reverses this by nulling every field and detaching each listener, and can run only once.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.LoadingLayout;

/**
 * The type parameter lets the same binding serve any subclass of the fragment.
 */
public class NewTrendListFragment_ViewBinding<T extends NewTrendListFragment> implements Unbinder {
  protected T target;

  /**
   * These keep the clickable views so unbind can detach their listeners after the fragment's
   * fields are nulled.
   */
  private View titleLayoutView;
  private View toolbarRightImageViewView;
  private View filterCoverLayoutView;
  private View allTrendTextViewView;
  private View recommendTrendTextViewView;
  private View friendTrendTextViewView;

  /**
   * Must run on the UI thread, with source being the inflated fragment layout.
   */
  @UiThread
  public NewTrendListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has the wrong type, naming the field
    // in the message.
    target.arrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'arrowImageView'", ImageView.class);
    // Clickable views are looked up untyped, then cast, so the raw View can be kept for unbind as
    // well as assigned to the typed field.
    view = Utils.findRequiredView(source, R.id.titleLayout, "field 'titleLayout' and method 'onClick'");
    target.titleLayout = Utils.castView(view, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    titleLayoutView = view;
    // The debouncing listener drops a second click delivered before the first is handled, so a
    // quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six listeners call the same onClick, which tells the views apart by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbarRightImageView, "field 'toolbarRightImageView' and method 'onClick'");
    target.toolbarRightImageView = Utils.castView(view, R.id.toolbarRightImageView, "field 'toolbarRightImageView'", ImageView.class);
    toolbarRightImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.filterCoverLayout, "field 'filterCoverLayout' and method 'onClick'");
    target.filterCoverLayout = Utils.castView(view, R.id.filterCoverLayout, "field 'filterCoverLayout'", LinearLayout.class);
    filterCoverLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.filterLayout, "field 'filterLayout'", LinearLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.allTrendTextView, "field 'allTrendTextView' and method 'onClick'");
    target.allTrendTextView = Utils.castView(view, R.id.allTrendTextView, "field 'allTrendTextView'", TextView.class);
    allTrendTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recommendTrendTextView, "field 'recommendTrendTextView' and method 'onClick'");
    target.recommendTrendTextView = Utils.castView(view, R.id.recommendTrendTextView, "field 'recommendTrendTextView'", TextView.class);
    recommendTrendTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.friendTrendTextView, "field 'friendTrendTextView' and method 'onClick'");
    target.friendTrendTextView = Utils.castView(view, R.id.friendTrendTextView, "field 'friendTrendTextView'", TextView.class);
    friendTrendTextViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.arrowImageView = null;
    target.titleLayout = null;
    target.toolbarRightImageView = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.filterCoverLayout = null;
    target.filterLayout = null;
    target.titleTextView = null;
    target.allTrendTextView = null;
    target.recommendTrendTextView = null;
    target.friendTrendTextView = null;
    target.loadingLayout = null;

    // Each listener captures the fragment, so detaching them keeps the views from holding on to
    // it.
    titleLayoutView.setOnClickListener(null);
    titleLayoutView = null;
    toolbarRightImageViewView.setOnClickListener(null);
    toolbarRightImageViewView = null;
    filterCoverLayoutView.setOnClickListener(null);
    filterCoverLayoutView = null;
    allTrendTextViewView.setOnClickListener(null);
    allTrendTextViewView = null;
    recommendTrendTextViewView.setOnClickListener(null);
    recommendTrendTextViewView = null;
    friendTrendTextViewView.setOnClickListener(null);
    friendTrendTextViewView = null;

    // Marks the binding as cleared; unbind checks this first.
    this.target = null;
  }
}
