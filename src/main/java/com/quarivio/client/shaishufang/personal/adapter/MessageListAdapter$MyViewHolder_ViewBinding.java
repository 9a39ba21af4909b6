/*
 * Connects a MessageListAdapter.MyViewHolder to the views of its row: the constructor finds six
 * views in the given source view by id and writes them into the holder's fields, and unbind drops
 * those references again. Construction comes first, and unbind works once, because it clears
 * target.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageListAdapter$MyViewHolder_ViewBinding<T extends MessageListAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MessageListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from source or the view is not of
    // the given class, so the row layout must hold all six ids.
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
    target.unreadNumTextView = Utils.findRequiredViewAsType(source, R.id.unreadNumTextView, "field 'unreadNumTextView'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails loudly instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.contentTextView = null;
    target.unreadNumTextView = null;
    target.rootView = null;

    this.target = null;
  }
}
