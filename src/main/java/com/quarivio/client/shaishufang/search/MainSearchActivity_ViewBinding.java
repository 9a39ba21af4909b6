/*
 * Wires MainSearchActivity's annotated view fields to views in the given layout and routes clicks
 * on the two tab views and the scan layout to target.onClick. The clicked views are kept in fields
 * so unbind can detach their listeners, and unbind also nulls every bound field on the activity.
 * The constructor must run on the UI thread after the layout is inflated, and unbind may be called
 * only once.
 */
package com.quarivio.client.shaishufang.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class MainSearchActivity_ViewBinding<T extends MainSearchActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the click listener from this view.
   */
  private View studyBookView;

  private View allBookView;

  private View scanView;

  @UiThread
  public MainSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing from the layout or has the wrong type, with
    // the quoted text naming the field in the message.
    target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
    view = Utils.findRequiredView(source, R.id.studyBookTextView, "field 'studyBookTextView' and method 'onClick'");
    target.studyBookTextView = Utils.castView(view, R.id.studyBookTextView, "field 'studyBookTextView'", TextView.class);
    studyBookView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so one tap cannot run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.allBookTextView, "field 'allBookTextView' and method 'onClick'");
    target.allBookTextView = Utils.castView(view, R.id.allBookTextView, "field 'allBookTextView'", TextView.class);
    allBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.scanLayout, "field 'scanLayout' and method 'onClick'");
    target.scanLayout = Utils.castView(view, R.id.scanLayout, "field 'scanLayout'", LinearLayout.class);
    scanView = view;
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
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerSearchTitle = null;
    target.studyBookTextView = null;
    target.allBookTextView = null;
    target.scanLayout = null;
    target.recyclerView = null;
    target.loadingLayout = null;

    // Removing the listeners breaks the views' reference to the activity through the anonymous
    // click handlers.
    studyBookView.setOnClickListener(null);
    studyBookView = null;
    allBookView.setOnClickListener(null);
    allBookView = null;
    scanView.setOnClickListener(null);
    scanView = null;

    this.target = null;
  }
}
