package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * Binds the message and the two buttons. A missing id or the wrong view type throws when the
 * dialog is built.
 */
public class ConfirmPopupWindow_ViewBinding<T extends ConfirmPopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public ConfirmPopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.alertMessageTextView = Utils.findRequiredViewAsType(source, R.id.alertMessageTextView, "field 'alertMessageTextView'", TextView.class);
    target.cancelTextView = Utils.findRequiredViewAsType(source, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, since target is null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alertMessageTextView = null;
    target.cancelTextView = null;
    target.confirmTextView = null;

    // Clearing target makes a later unbind fail the check above.
    this.target = null;
  }
}
