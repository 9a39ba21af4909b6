/*
 * Connects the activity's annotated fields to their views and sends clicks from five of them to
 * the activity's onClick. The constructor looks up each view by id in the given source, casts it
 * to the field's type and stores it on the target. Clickable views get a debouncing listener and
 * are also kept in this object so unbind can detach them. unbind nulls every field, removes the
 * listeners and clears the target, so a second call fails.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class UserTrendListActivity_ViewBinding<T extends UserTrendListActivity> implements Unbinder {
  protected T target;

  /**
   * These five references exist only so unbind can remove the click listeners it installed.
   */
  private View titleLayoutView;

  private View allTrendView;

  private View myTrendView;

  private View likeCommendView;

  private View filterCoverView;

  @UiThread
  public UserTrendListActivity_ViewBinding(final T target, View source) {
    // Kept until unbind, which uses its null value to detect a repeated call.
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description when the id is absent from the
    // layout or the view is not of the stated class, so layout changes surface here rather than as
    // later null fields.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.arrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'arrowImageView'", ImageView.class);
    // Views with both a field and a click handler are found once, then cast separately so the same
    // view serves both.
    view = Utils.findRequiredView(source, R.id.titleLayout, "field 'titleLayout' and method 'onClick'");
    target.titleLayout = Utils.castView(view, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    titleLayoutView = view;
    // The debouncing listener ignores clicks that arrive in quick succession before passing one to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbarLayout, "field 'toolbarLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.allTrendTextView, "field 'allTrendTextView' and method 'onClick'");
    target.allTrendTextView = Utils.castView(view, R.id.allTrendTextView, "field 'allTrendTextView'", TextView.class);
    allTrendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.myTrendTextView, "field 'myTrendTextView' and method 'onClick'");
    target.myTrendTextView = Utils.castView(view, R.id.myTrendTextView, "field 'myTrendTextView'", TextView.class);
    myTrendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.likeCommendTextView, "field 'likeCommendTextView' and method 'onClick'");
    target.likeCommendTextView = Utils.castView(view, R.id.likeCommendTextView, "field 'likeCommendTextView'", TextView.class);
    likeCommendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.filterLayout, "field 'filterLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.filterCoverLayout, "field 'filterCoverLayout' and method 'onClick'");
    target.filterCoverLayout = Utils.castView(view, R.id.filterCoverLayout, "field 'filterCoverLayout'", LinearLayout.class);
    filterCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind is single-use; calling it again throws rather than failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the views be collected even while the activity object is still
    // referenced.
    target.customerToolBar = null;
    target.titleTextView = null;
    target.arrowImageView = null;
    target.titleLayout = null;
    target.toolbarLayout = null;
    target.allTrendTextView = null;
    target.myTrendTextView = null;
    target.likeCommendTextView = null;
    target.filterLayout = null;
    target.filterCoverLayout = null;
    target.recyclerView = null;
    target.loadingLayout = null;

    // Listeners are removed before the references are dropped, so the detached views no longer
    // call into the activity.
    titleLayoutView.setOnClickListener(null);
    titleLayoutView = null;
    allTrendView.setOnClickListener(null);
    allTrendView = null;
    myTrendView.setOnClickListener(null);
    myTrendView = null;
    likeCommendView.setOnClickListener(null);
    likeCommendView = null;
    filterCoverView.setOnClickListener(null);
    filterCoverView = null;

    // Clearing the target last is what makes the guard above reject any further call.
    this.target = null;
  }
}
