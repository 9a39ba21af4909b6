/*
 * Binds the search screen's views onto fields of a StudySearchActivity and routes clicks on four
 * of them to its onClick method. The constructor looks each view up by id in the given root view,
 * assigns it to the target, and attaches click listeners. unbind reverses this by nulling the
 * target's fields and detaching the listeners. It may run only once per binding, since a second
 * call throws.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class StudySearchActivity_ViewBinding<T extends StudySearchActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields keep the views that received listeners, so unbind can detach them without
   * going back through the target's fields.
   */
  private View searchAllView;

  private View searchStudyView;

  private View searchUserView;

  private View clearHistoryView;

  /**
   * Every lookup is required: ButterKnife's Utils throws if an id is missing from source or the
   * view has the wrong type. The quoted field names only feed that error message.
   */
  @UiThread
  public StudySearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    View view;
    // These views are found first and cast afterwards because the same view object must be stored
    // both as a target field and as the view that gets the listener.
    view = Utils.findRequiredView(source, R.id.searchAllTextView, "field 'searchAllTextView' and method 'onClick'");
    target.searchAllTextView = Utils.castView(view, R.id.searchAllTextView, "field 'searchAllTextView'", TextView.class);
    searchAllView = view;
    // The debouncing listener drops repeat clicks that arrive before an earlier click has
    // finished, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call the same target.onClick, so that method must tell the views
        // apart by the id of v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchStudyTextView, "field 'searchStudyTextView' and method 'onClick'");
    target.searchStudyTextView = Utils.castView(view, R.id.searchStudyTextView, "field 'searchStudyTextView'", TextView.class);
    searchStudyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.searchUserTextView, "field 'searchUserTextView' and method 'onClick'");
    target.searchUserTextView = Utils.castView(view, R.id.searchUserTextView, "field 'searchUserTextView'", TextView.class);
    searchUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
    target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
    view = Utils.findRequiredView(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView' and method 'onClick'");
    target.clearhistoryImageView = Utils.castView(view, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
    clearHistoryView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerSearchTitle = null;
    target.gridView = null;
    target.searchAllTextView = null;
    target.searchStudyTextView = null;
    target.searchUserTextView = null;
    target.swipeRefreshLayout = null;
    target.loadingLayout = null;
    target.historyLinearLayout = null;
    target.historyFlexboxLayout = null;
    target.clearhistoryImageView = null;

    // Removing each listener drops the anonymous class's captured reference to the target.
    searchAllView.setOnClickListener(null);
    searchAllView = null;
    searchStudyView.setOnClickListener(null);
    searchStudyView = null;
    searchUserView.setOnClickListener(null);
    searchUserView = null;
    clearHistoryView.setOnClickListener(null);
    clearHistoryView = null;

    // Nulling target marks the bindings as cleared, so any later unbind call hits the check above.
    this.target = null;
  }
}
