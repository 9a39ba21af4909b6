package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * Binds the dialog's two views by id. findRequiredViewAsType throws if the layout lacks an id or
 * the view has the wrong type.
 */
public class AlertPopupWindow_ViewBinding<T extends AlertPopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public AlertPopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.alertMessageTextView = Utils.findRequiredViewAsType(source, R.id.alertMessageTextView, "field 'alertMessageTextView'", TextView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind works only once. A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alertMessageTextView = null;
    target.confirmTextView = null;

    // Dropping target marks the binding as cleared for the check above.
    this.target = null;
  }
}
