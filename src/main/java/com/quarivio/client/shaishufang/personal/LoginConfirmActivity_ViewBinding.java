/*
 * Connects the confirm and cancel buttons of a LoginConfirmActivity, and sends clicks on both of
 * them to its single onClick. The constructor stores each button in the target and keeps the
 * untyped view so that unbind can later remove its debouncing listener. unbind nulls the target
 * fields, removes both listeners, and clears target so that a second call throws.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class LoginConfirmActivity_ViewBinding<T extends LoginConfirmActivity> implements Unbinder {
  protected T target;

  private View confirmButtonRef;

  private View cancelButtonRef;

  @UiThread
  public LoginConfirmActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing or mistyped id fails here at bind time, and the quoted text names the field in the
    // error.
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both buttons share this call, so LoginConfirmActivity.onClick tells them apart by id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onClick'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Button.class);
    cancelButtonRef = view;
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
    // A cleared target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.confirmButton = null;
    target.cancelButton = null;

    // Removing the listeners releases the anonymous classes, which hold the activity through the
    // captured target.
    confirmButtonRef.setOnClickListener(null);
    confirmButtonRef = null;
    cancelButtonRef.setOnClickListener(null);
    cancelButtonRef = null;

    this.target = null;
  }
}
