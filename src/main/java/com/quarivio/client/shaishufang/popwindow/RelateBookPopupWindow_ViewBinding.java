/*
 * ButterKnife binding for RelateBookPopupWindow, created by ButterKnife.bind in the popup's
 * constructor. The constructor looks up each annotated view in the inflated layout and stores it
 * on the target's package-visible fields, and unbind clears those fields.
 * Utils.findRequiredViewAsType throws if an id is missing or has the wrong type, so the layout
 * must contain all six views.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class RelateBookPopupWindow_ViewBinding<T extends RelateBookPopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public RelateBookPopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.cancelTextView = Utils.findRequiredViewAsType(source, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind clears target, so a second call throws here; callers must unbind at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the popup's references to its views; the popup must not touch these
    // fields afterwards.
    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.cancelTextView = null;
    target.confirmTextView = null;

    this.target = null;
  }
}
