/*
 * Binds the seven view fields of SettingAdapter.ItemViewHolder from an inflated row and releases
 * them in unbind. The constructor looks the views up, and unbind nulls the same set before letting
 * go of the holder.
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

public class SettingAdapter$ItemViewHolder_ViewBinding<T extends SettingAdapter.ItemViewHolder> implements Unbinder {
  /**
   * This stays non-null from construction until unbind, and null marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public SettingAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // rootView, dividerView and spaceView are taken as plain View with no type check. The other
    // fields must match the class given, or the lookup throws with the quoted field name.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.itemIconImageView = Utils.findRequiredViewAsType(source, R.id.itemIconImageView, "field 'itemIconImageView'", ImageView.class);
    target.itemTitleTextView = Utils.findRequiredViewAsType(source, R.id.itemTitleTextView, "field 'itemTitleTextView'", TextView.class);
    target.itemNotifyNumTextView = Utils.findRequiredViewAsType(source, R.id.itemNotifyNumTextView, "field 'itemNotifyNumTextView'", TextView.class);
    target.itemNotifyImageView = Utils.findRequiredViewAsType(source, R.id.itemNotifyImageView, "field 'itemNotifyImageView'", CircleImageView.class);
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
    target.spaceView = Utils.findRequiredView(source, R.id.spaceView, "field 'spaceView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.itemIconImageView = null;
    target.itemTitleTextView = null;
    target.itemNotifyNumTextView = null;
    target.itemNotifyImageView = null;
    target.dividerView = null;
    target.spaceView = null;

    this.target = null;
  }
}
