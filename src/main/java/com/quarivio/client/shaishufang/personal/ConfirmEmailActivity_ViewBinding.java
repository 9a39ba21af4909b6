/*
 * Connects ConfirmEmailActivity's four view fields to the views found in the given source view. It
 * routes clicks on the resend and confirm buttons to the activity's onClick(View) through
 * DebouncingOnClickListener. unbind clears the fields, detaches both listeners and drops the
 * target; a second call throws IllegalStateException.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class ConfirmEmailActivity_ViewBinding<T extends ConfirmEmailActivity> implements Unbinder {
  protected T target;

  /**
   * The two button views are kept so unbind can still remove their click listeners after the
   * target's fields have been cleared.
   */
  private View notReceiveButtonView;

  private View confirmButtonView;

  @UiThread
  public ConfirmEmailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.emailSendTextView = Utils.findRequiredViewAsType(source, R.id.emailSendTextView, "field 'emailSendTextView'", TextView.class);
    // Lookup and cast are done as separate steps so the same view can also get a listener. The
    // description names both the field and the method, for the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.notReceiveButton, "field 'notReceiveButton' and method 'onClick'");
    target.notReceiveButton = Utils.castView(view, R.id.notReceiveButton, "field 'notReceiveButton'", Button.class);
    notReceiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonView = view;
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
    // Target is nulled at the end, so this check rejects a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.emailSendTextView = null;
    target.notReceiveButton = null;
    target.confirmButton = null;

    notReceiveButtonView.setOnClickListener(null);
    notReceiveButtonView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;

    this.target = null;
  }
}
