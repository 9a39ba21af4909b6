/*
 * Binds the four view fields of a BookDetailPopupWindow: the constructor looks each one up by id
 * in the given view and assigns it to the target, and unbind later sets all four back to null.
 * findRequiredViewAsType fails when a view is missing or of another type.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookDetailPopupWindow_ViewBinding<T extends BookDetailPopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public BookDetailPopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.functionLayout = Utils.findRequiredViewAsType(source, R.id.functionLayout, "field 'functionLayout'", LinearLayout.class);
    target.cancelImageView = Utils.findRequiredViewAsType(source, R.id.cancelImageView, "field 'cancelImageView'", ImageView.class);
    target.bookPostLayout = Utils.findRequiredViewAsType(source, R.id.bookPostLayout, "field 'bookPostLayout'", LinearLayout.class);
    target.bookExtractLayout = Utils.findRequiredViewAsType(source, R.id.bookExtractLayout, "field 'bookExtractLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.functionLayout = null;
    target.cancelImageView = null;
    target.bookPostLayout = null;
    target.bookExtractLayout = null;

    this.target = null;
  }
}
