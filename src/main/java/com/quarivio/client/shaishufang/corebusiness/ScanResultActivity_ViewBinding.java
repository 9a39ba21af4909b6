/*
 * Connects ScanResultActivity's @BindView fields to views in a given view tree and sends clicks on
 * the three clickable views to its onClick. The constructor looks up each view by id, fails when
 * one is missing or of the wrong type, and keeps the clickable views so unbind can detach their
 * listeners. unbind nulls every field and listener once; a second call throws.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class ScanResultActivity_ViewBinding<T extends ScanResultActivity> implements Unbinder {
  protected T target;

  /**
   * These three views are kept only so unbind can clear their click listeners.
   */
  private View addTagLayoutView;

  private View changeReadingStatusLayoutView;

  private View toMainPageButtonView;

  @UiThread
  public ScanResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.scanSummaryTextView = Utils.findRequiredViewAsType(source, R.id.scanSummaryTextView, "field 'scanSummaryTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click listener, so the description names both in
    // its error.
    view = Utils.findRequiredView(source, R.id.addTagLayout, "field 'addTagLayout' and method 'onClick'");
    target.addTagLayout = Utils.castView(view, R.id.addTagLayout, "field 'addTagLayout'", LinearLayout.class);
    addTagLayoutView = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap does not
    // run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeReadingStatusLayout, "field 'changeReadingStatusLayout' and method 'onClick'");
    target.changeReadingStatusLayout = Utils.castView(view, R.id.changeReadingStatusLayout, "field 'changeReadingStatusLayout'", LinearLayout.class);
    changeReadingStatusLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toMainPageButton, "field 'toMainPageButton' and method 'onClick'");
    target.toMainPageButton = Utils.castView(view, R.id.toMainPageButton, "field 'toMainPageButton'", Button.class);
    toMainPageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so this check rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scanSummaryTextView = null;
    target.recyclerView = null;
    target.addTagLayout = null;
    target.changeReadingStatusLayout = null;
    target.toMainPageButton = null;
    target.loadingLayout = null;
    target.customerToolBar = null;

    // Clearing the listeners stops the views from holding the anonymous listeners, which reference
    // target.
    addTagLayoutView.setOnClickListener(null);
    addTagLayoutView = null;
    changeReadingStatusLayoutView.setOnClickListener(null);
    changeReadingStatusLayoutView = null;
    toMainPageButtonView.setOnClickListener(null);
    toMainPageButtonView = null;

    // Cleared last, so any later unbind call fails at the check above.
    this.target = null;
  }
}
