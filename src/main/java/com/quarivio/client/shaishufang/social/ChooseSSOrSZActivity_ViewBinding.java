/*
 * Binds ChooseSSOrSZActivity's three views by id and routes a click on any of them to the
 * activity's onClick(View), which switches on the view id. Each clicked view is also kept here so
 * unbind can detach its listener. unbind clears the activity's fields, the listeners and the
 * target, and throws if it is called a second time.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ChooseSSOrSZActivity_ViewBinding<T extends ChooseSSOrSZActivity> implements Unbinder {
  protected T target;

  private View quitView;

  private View shaishuView;

  private View shuzhaiView;

  /**
   * All three lookups are required: a missing id or a view of another class throws while binding,
   * and the message names the field.
   */
  @UiThread
  public ChooseSSOrSZActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.quitImageView, "field 'quitImageView' and method 'onClick'");
    target.quitImageView = Utils.castView(view, R.id.quitImageView, "field 'quitImageView'", ImageView.class);
    quitView = view;
    // A debouncing listener, so a quick repeated tap on any bound view reaches onClick once before
    // the main thread resets it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shaishuLayout, "field 'shaishuLayout' and method 'onClick'");
    target.shaishuLayout = Utils.castView(view, R.id.shaishuLayout, "field 'shaishuLayout'", LinearLayout.class);
    shaishuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shuzhaiLayout, "field 'shuzhaiLayout' and method 'onClick'");
    target.shuzhaiLayout = Utils.castView(view, R.id.shuzhaiLayout, "field 'shuzhaiLayout'", LinearLayout.class);
    shuzhaiView = view;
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

    target.quitImageView = null;
    target.shaishuLayout = null;
    target.shuzhaiLayout = null;

    // Detaching the listeners stops the views from referencing the activity through the anonymous
    // listener objects.
    quitView.setOnClickListener(null);
    quitView = null;
    shaishuView.setOnClickListener(null);
    shaishuView = null;
    shuzhaiView.setOnClickListener(null);
    shuzhaiView = null;

    this.target = null;
  }
}
