/*
 * Butter Knife binding for EditTagActivity: the constructor looks up the toolbar and the tag-name
 * EditText in the given view and stores them on the target, and unbind clears both fields and
 * drops the target.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class EditTagActivity_ViewBinding<T extends EditTagActivity> implements Unbinder {
  protected T target;

  @UiThread
  public EditTagActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.tagNameEditText = Utils.findRequiredViewAsType(source, R.id.tagNameEditText, "field 'tagNameEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds the target already null and fails here rather than passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.tagNameEditText = null;

    this.target = null;
  }
}
