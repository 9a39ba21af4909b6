/*
 * Looks up the five views of one friend row inside the row's inflated view and stores them on a
 * FriendAdapter.MyViewHolder, then clears them again on unbind. The constructor fills every field
 * at once and fails if any id is missing or has the wrong type. unbind can run only once, because
 * it nulls its own target reference and a second call throws.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendAdapter$MyViewHolder_ViewBinding<T extends FriendAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FriendAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // rootView is taken as a plain View, so any view type carrying that id is accepted; the other
    // four are cast to the stated classes.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.userDistrictTextView = Utils.findRequiredViewAsType(source, R.id.userDistrictTextView, "field 'userDistrictTextView'", TextView.class);
    target.customerFocusView = Utils.findRequiredViewAsType(source, R.id.customerFocusView, "field 'customerFocusView'", CustomerFocusView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.userDistrictTextView = null;
    target.customerFocusView = null;

    this.target = null;
  }
}
