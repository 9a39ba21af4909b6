/*
 * Fills a SettingAdapter.HeadViewHolder's eight view fields by looking each one up by id in the
 * given root view, and clears them again in unbind. The constructor has to run first. unbind then
 * nulls the same fields and drops the holder reference, so each instance gives one bind and
 * release cycle.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingAdapter$HeadViewHolder_ViewBinding<T extends SettingAdapter.HeadViewHolder> implements Unbinder {
  /**
   * This is the holder being filled. unbind sets it to null, and that is how a second unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public SettingAdapter$HeadViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the quoted field when source has no view with that
    // id. The AsType variants also check the view's class, so userHeadImageView must be a
    // CircleImageView.
    target.maskView = Utils.findRequiredView(source, R.id.maskView, "field 'maskView'");
    target.statesBarCompactView = Utils.findRequiredView(source, R.id.statesBarCompactView, "field 'statesBarCompactView'");
    target.headBgImageView = Utils.findRequiredViewAsType(source, R.id.headBgImageView, "field 'headBgImageView'", ImageView.class);
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.userDistrictTextView = Utils.findRequiredViewAsType(source, R.id.userDistrictTextView, "field 'userDistrictTextView'", TextView.class);
    target.userRegisterTimeTextView = Utils.findRequiredViewAsType(source, R.id.userRegisterTimeTextView, "field 'userRegisterTimeTextView'", TextView.class);
    target.editProfileTextView = Utils.findRequiredViewAsType(source, R.id.editProfileTextView, "field 'editProfileTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call stops here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.maskView = null;
    target.statesBarCompactView = null;
    target.headBgImageView = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.userDistrictTextView = null;
    target.userRegisterTimeTextView = null;
    target.editProfileTextView = null;

    this.target = null;
  }
}
