/*
 * Binds MainSearchActivity's views. The constructor looks up each required view in source, casts
 * it to its declared type and assigns it to the activity field of the same name. Clicks on the two
 * tabs, the scan row and the clear-history icon are routed to target.onClick through
 * DebouncingOnClickListener. The binder keeps its own references to those four views so unbind can
 * detach their listeners. unbind then nulls every bound field and the target, and can run
 * successfully only once.
 */
package com.quarivio.client.shaishufang;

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

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class MainSearchActivity_ViewBinding<T extends MainSearchActivity> implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, which marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View studyBookView;

  private View allBookView;

  private View scanLayoutView;

  private View clearHistoryView;

  @UiThread
  public MainSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
    view = Utils.findRequiredView(source, R.id.studyBookTextView, "field 'studyBookTextView' and method 'onClick'");
    target.studyBookTextView = Utils.castView(view, R.id.studyBookTextView, "field 'studyBookTextView'", TextView.class);
    studyBookView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
    // double tap on a tab reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.allBookTextView, "field 'allBookTextView' and method 'onClick'");
    target.allBookTextView = Utils.castView(view, R.id.allBookTextView, "field 'allBookTextView'", TextView.class);
    allBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scanLayout, "field 'scanLayout' and method 'onClick'");
    target.scanLayout = Utils.castView(view, R.id.scanLayout, "field 'scanLayout'", LinearLayout.class);
    scanLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click handling need only a combined lookup and cast, and no stored reference.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
    target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
    view = Utils.findRequiredView(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView' and method 'onClick'");
    target.clearhistoryImageView = Utils.castView(view, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
    clearHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the target is nulled at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerSearchTitle = null;
    target.studyBookTextView = null;
    target.allBookTextView = null;
    target.scanLayout = null;
    target.recyclerView = null;
    target.loadingLayout = null;
    target.historyLinearLayout = null;
    target.historyFlexboxLayout = null;
    target.clearhistoryImageView = null;

    // Removing the listeners releases the anonymous click handlers, which hold a reference to
    // target.
    studyBookView.setOnClickListener(null);
    studyBookView = null;
    allBookView.setOnClickListener(null);
    allBookView = null;
    scanLayoutView.setOnClickListener(null);
    scanLayoutView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;

    this.target = null;
  }
}
