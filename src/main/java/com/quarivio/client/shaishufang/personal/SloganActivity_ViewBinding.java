/*
 * Assigns the toolbar, slogan EditText and counter TextView of a SloganActivity from its layout,
 * throwing at bind time if one is missing or has the wrong type. unbind() clears them. There are
 * no listeners to detach, and a second unbind() throws.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class SloganActivity_ViewBinding<T extends SloganActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SloganActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.sloganEditText = Utils.findRequiredViewAsType(source, R.id.sloganEditText, "field 'sloganEditText'", EditText.class);
    target.inputNumTextView = Utils.findRequiredViewAsType(source, R.id.inputNumTextView, "field 'inputNumTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled last in this method, so this check lets the binding be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.sloganEditText = null;
    target.inputNumTextView = null;

    this.target = null;
  }
}
