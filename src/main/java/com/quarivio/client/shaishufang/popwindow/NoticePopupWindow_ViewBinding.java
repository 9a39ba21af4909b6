/*
 * Binds and clears the three text views of a NoticePopupWindow. The constructor finds the title,
 * content and confirm views in the source view and stores them on the target, and unbind nulls
 * them and the target.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class NoticePopupWindow_ViewBinding<T extends NoticePopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public NoticePopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of another type, so a layout without these ids
    // fails at bind time rather than later.
    target.noticeTitleTextView = Utils.findRequiredViewAsType(source, R.id.noticeTitleTextView, "field 'noticeTitleTextView'", TextView.class);
    target.noticeContentTextView = Utils.findRequiredViewAsType(source, R.id.noticeContentTextView, "field 'noticeContentTextView'", TextView.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled below, so unbinding twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noticeTitleTextView = null;
    target.noticeContentTextView = null;
    target.confirmTextView = null;

    this.target = null;
  }
}
