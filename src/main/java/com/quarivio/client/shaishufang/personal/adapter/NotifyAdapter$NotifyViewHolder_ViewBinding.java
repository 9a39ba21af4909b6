/*
 * Binds a NotifyAdapter.NotifyViewHolder to its row views: the constructor looks up five views in
 * source by id and writes them into the holder, and unbind nulls the same five fields and then the
 * target, after which a further unbind throws.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotifyAdapter$NotifyViewHolder_ViewBinding<T extends NotifyAdapter.NotifyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NotifyAdapter$NotifyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // rootView is looked up without a type check to match its plain View field; the other four are
    // checked against CircleImageView, TextView or CustomerFocusView.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.notifyContentTextView = Utils.findRequiredViewAsType(source, R.id.notifyContentTextView, "field 'notifyContentTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focusView, "field 'focusView'", CustomerFocusView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.userHeadImageView = null;
    target.notifyContentTextView = null;
    target.timeTextView = null;
    target.focusView = null;

    // Clearing target is what marks this binding as spent for the null check above.
    this.target = null;
  }
}
