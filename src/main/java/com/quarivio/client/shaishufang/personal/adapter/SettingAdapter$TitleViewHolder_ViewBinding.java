/*
 * Sets the single title TextView of SettingAdapter.TitleViewHolder from the row view. unbind nulls
 * it and the holder reference, so a repeat unbind throws.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class SettingAdapter$TitleViewHolder_ViewBinding<T extends SettingAdapter.TitleViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SettingAdapter$TitleViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // This throws, naming the field, if source has no view with this id or the view is not a
    // TextView.
    target.itemTitleTextView = Utils.findRequiredViewAsType(source, R.id.itemTitleTextView, "field 'itemTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemTitleTextView = null;

    this.target = null;
  }
}
