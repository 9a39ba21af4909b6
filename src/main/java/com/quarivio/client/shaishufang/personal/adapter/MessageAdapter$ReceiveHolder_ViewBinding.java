/*
 * Connects a ReceiveHolder to the time header, sender avatar and message text of one
 * received-message row. The constructor finds and type-checks each view by id and stores it in the
 * holder. unbind nulls those fields and the target, and throws if the binding was cleared before.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageAdapter$ReceiveHolder_ViewBinding<T extends MessageAdapter.ReceiveHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageAdapter$ReceiveHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a wrong view class makes the lookup throw, naming the quoted field.
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.receiveHeadImageView = Utils.findRequiredViewAsType(source, R.id.receiveHeadImageView, "field 'receiveHeadImageView'", CircleImageView.class);
    target.receiveMessageTextView = Utils.findRequiredViewAsType(source, R.id.receiveMessageTextView, "field 'receiveMessageTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;
    target.receiveHeadImageView = null;
    target.receiveMessageTextView = null;

    this.target = null;
  }
}
