/*
 * Connects ChooseVerifyActivity's views. The constructor finds each required view by id, casts it
 * and assigns it, and it gives the two selection images and the confirm button a debouncing
 * listener. That listener passes the clicked view to target.onClick(View), which switches on its
 * id. The three clickable views are also kept in private fields, so unbind can remove their
 * listeners after clearing the activity's fields; unbind throws if target is already null.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ChooseVerifyActivity_ViewBinding<T extends ChooseVerifyActivity> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners.
   */
  private View emailVerifyView;

  private View confirmButtonView;

  private View mobileVerifyView;

  @UiThread
  public ChooseVerifyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.emailVerifyImageView, "field 'emailVerifyImageView' and method 'onClick'");
    target.emailVerifyImageView = Utils.castView(view, R.id.emailVerifyImageView, "field 'emailVerifyImageView'", ImageView.class);
    emailVerifyView = view;
    // All three listeners call the same target.onClick; the view passed in lets that method tell
    // which one was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.emailVerifyTextView = Utils.findRequiredViewAsType(source, R.id.emailVerifyTextView, "field 'emailVerifyTextView'", TextView.class);
    target.emailVerifyLayout = Utils.findRequiredViewAsType(source, R.id.emailVerifyLayout, "field 'emailVerifyLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mobileVerifyImageView, "field 'mobileVerifyImageView' and method 'onClick'");
    target.mobileVerifyImageView = Utils.castView(view, R.id.mobileVerifyImageView, "field 'mobileVerifyImageView'", ImageView.class);
    mobileVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mobileVerifyTextView = Utils.findRequiredViewAsType(source, R.id.mobileVerifyTextView, "field 'mobileVerifyTextView'", TextView.class);
    target.mobileVerifyLayout = Utils.findRequiredViewAsType(source, R.id.mobileVerifyLayout, "field 'mobileVerifyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailVerifyImageView = null;
    target.emailVerifyTextView = null;
    target.emailVerifyLayout = null;
    target.confirmButton = null;
    target.mobileVerifyImageView = null;
    target.mobileVerifyTextView = null;
    target.mobileVerifyLayout = null;

    // Listeners are removed from the same view references captured in the constructor, and then
    // those references are dropped.
    emailVerifyView.setOnClickListener(null);
    emailVerifyView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    mobileVerifyView.setOnClickListener(null);
    mobileVerifyView = null;

    this.target = null;
  }
}
