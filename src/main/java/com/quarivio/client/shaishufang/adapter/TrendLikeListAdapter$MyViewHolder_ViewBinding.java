/*
 * Fills the four view fields of a user row holder from the inflated row, and clears them on
 * unbind. Each lookup throws, naming the field, if the id is absent or has another view type.
 * Unbind nulls the fields and then the target, so a second unbind throws because the target is
 * already null.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerFocusView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrendLikeListAdapter$MyViewHolder_ViewBinding<T extends TrendLikeListAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TrendLikeListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.locationTextView = Utils.findRequiredViewAsType(source, R.id.locationTextView, "field 'locationTextView'", TextView.class);
    target.focusView = Utils.findRequiredViewAsType(source, R.id.focusView, "field 'focusView'", CustomerFocusView.class);
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userNameTextView = null;
    target.locationTextView = null;
    target.focusView = null;
    target.userHeadImageView = null;

    // Nulling target last is what makes a repeated unbind fail its guard.
    this.target = null;
  }
}
