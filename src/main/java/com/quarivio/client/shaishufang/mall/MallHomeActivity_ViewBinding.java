/*
 * Connects MallHomeActivity's annotated view fields to views found under a given root and sends
 * clicks on its four clickable views to its onClick. The constructor looks up each required view,
 * casts it to the field's type and assigns it. For clickable views it also keeps the view so
 * unbind can later remove the listener. unbind clears every field and listener and may be called
 * only once.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class MallHomeActivity_ViewBinding<T extends MallHomeActivity> implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as released.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View toolbarLeftImageViewClickSource;

  private View cartImageViewClickSource;

  private View cartMoneyTextViewClickSource;

  private View filterTextViewClickSource;

  @UiThread
  public MallHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The description string names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.toolbarLeftImageView, "field 'toolbarLeftImageView' and method 'onClick'");
    target.toolbarLeftImageView = Utils.castView(view, R.id.toolbarLeftImageView, "field 'toolbarLeftImageView'", ImageView.class);
    toolbarLeftImageViewClickSource = view;
    // Each click listener wraps target.onClick in a debouncing listener, so rapid repeated clicks
    // are dropped instead of being handled twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without click handlers are found and cast in a single step.
    target.toolbarTitleTextView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTextView, "field 'toolbarTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cartImageView, "field 'cartImageView' and method 'onClick'");
    target.cartImageView = Utils.castView(view, R.id.cartImageView, "field 'cartImageView'", ImageView.class);
    cartImageViewClickSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cartMoneyTextView, "field 'cartMoneyTextView' and method 'onClick'");
    target.cartMoneyTextView = Utils.castView(view, R.id.cartMoneyTextView, "field 'cartMoneyTextView'", TextView.class);
    cartMoneyTextViewClickSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.clearImageView = Utils.findRequiredViewAsType(source, R.id.clearImageView, "field 'clearImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.filterTextView, "field 'filterTextView' and method 'onClick'");
    target.filterTextView = Utils.castView(view, R.id.filterTextView, "field 'filterTextView'", TextView.class);
    filterTextViewClickSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws instead of touching views that were already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarLeftImageView = null;
    target.toolbarTitleTextView = null;
    target.cartImageView = null;
    target.cartMoneyTextView = null;
    target.searchEditText = null;
    target.clearImageView = null;
    target.filterTextView = null;
    target.recyclerView = null;
    target.loadingLayout = null;
    target.swipeRefreshLayout = null;

    // Detaching the listeners removes the views' references to target held through the anonymous
    // listener classes.
    toolbarLeftImageViewClickSource.setOnClickListener(null);
    toolbarLeftImageViewClickSource = null;
    cartImageViewClickSource.setOnClickListener(null);
    cartImageViewClickSource = null;
    cartMoneyTextViewClickSource.setOnClickListener(null);
    cartMoneyTextViewClickSource = null;
    filterTextViewClickSource.setOnClickListener(null);
    filterTextViewClickSource = null;

    this.target = null;
  }
}
