/*
 * Connects an InteractionViewHolder to the seven views of one interaction row and releases them
 * again. The constructor finds each view by id, checks its class and stores it in the matching
 * holder field. unbind nulls every field and then the target, so a second call finds no target and
 * throws.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class InteractionAdapter$InteractionViewHolder_ViewBinding<T extends InteractionAdapter.InteractionViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public InteractionAdapter$InteractionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout or the view is not the
    // requested CircleImageView, TextView or RelativeLayout; the quoted field name goes into that
    // message.
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.actionTypeTextView = Utils.findRequiredViewAsType(source, R.id.actionTypeTextView, "field 'actionTypeTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.actionContentTextView = Utils.findRequiredViewAsType(source, R.id.actionContentTextView, "field 'actionContentTextView'", TextView.class);
    target.myContentTextView = Utils.findRequiredViewAsType(source, R.id.myContentTextView, "field 'myContentTextView'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks a binding that was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.actionTypeTextView = null;
    target.timeTextView = null;
    target.actionContentTextView = null;
    target.myContentTextView = null;
    target.rootView = null;

    this.target = null;
  }
}
