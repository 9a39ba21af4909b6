/*
 * Binds MallAdPopupActivity's three annotated views and routes clicks on each one to its
 * onViewClicked method. The constructor keeps each clicked view in a private field, so unbind()
 * can later detach the listeners and drop those references before clearing the target. unbind may
 * run only once.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class MallAdPopupActivity_ViewBinding<T extends MallAdPopupActivity> implements Unbinder {
  protected T target;

  private View closeAdClickView;

  private View adClickView;

  private View rootClickView;

  /**
   * target is final so the anonymous click listeners can call back into it.
   */
  @UiThread
  public MallAdPopupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fetched first as a plain View, because one lookup serves both the field assignment and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.closeAdImageView, "field 'closeAdImageView' and method 'onViewClicked'");
    target.closeAdImageView = Utils.castView(view, R.id.closeAdImageView, "field 'closeAdImageView'", ImageView.class);
    closeAdClickView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that arrive in quick succession, so a
    // fast double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.adImageView, "field 'adImageView' and method 'onViewClicked'");
    target.adImageView = Utils.castView(view, R.id.adImageView, "field 'adImageView'", ImageView.class);
    adClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rootView, "field 'rootView' and method 'onViewClicked'");
    target.rootView = Utils.castView(view, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    rootClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.closeAdImageView = null;
    target.adImageView = null;
    target.rootView = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes.
    closeAdClickView.setOnClickListener(null);
    closeAdClickView = null;
    adClickView.setOnClickListener(null);
    adClickView = null;
    rootClickView.setOnClickListener(null);
    rootClickView = null;

    this.target = null;
  }
}
