/*
 * Binds CreateSSActivity's add button, photo row, tool bar and text field by id, and sends a click
 * on the add button to the activity's no-argument onClick(). unbind clears those four fields,
 * removes the add button's listener and drops the target, and throws if the bindings were already
 * cleared.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class CreateSSActivity_ViewBinding<T extends CreateSSActivity> implements Unbinder {
  protected T target;

  private View addPhotoView;

  /**
   * Every lookup is required; a missing id or a view of the wrong class throws during binding,
   * with the field named in the message.
   */
  @UiThread
  public CreateSSActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.addPhotoImageView, "field 'addPhotoImageView' and method 'onClick'");
    target.addPhotoImageView = Utils.castView(view, R.id.addPhotoImageView, "field 'addPhotoImageView'", ImageView.class);
    addPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photoLayout, "field 'photoLayout'", LinearLayout.class);
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addPhotoImageView = null;
    target.photoLayout = null;
    target.customerToolBar = null;
    target.editText = null;

    // Only the add button has a listener, so it is the only view this binding keeps for unbind.
    addPhotoView.setOnClickListener(null);
    addPhotoView = null;

    this.target = null;
  }
}
