/*
 * Connects a SendHolder to the time header, message text and avatar of one sent-message row. The
 * constructor finds each view by id, checks its class and stores it in the holder. unbind nulls
 * the three fields and the target, so calling it twice throws.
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

public class MessageAdapter$SendHolder_ViewBinding<T extends MessageAdapter.SendHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageAdapter$SendHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup throws when the id is missing or the view has another class, naming the quoted
    // field.
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.sendMessageTextView = Utils.findRequiredViewAsType(source, R.id.sendMessageTextView, "field 'sendMessageTextView'", TextView.class);
    target.sendHeadImageView = Utils.findRequiredViewAsType(source, R.id.sendHeadImageView, "field 'sendHeadImageView'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;
    target.sendMessageTextView = null;
    target.sendHeadImageView = null;

    this.target = null;
  }
}
