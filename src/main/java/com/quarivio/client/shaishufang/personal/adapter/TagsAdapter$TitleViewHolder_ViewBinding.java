/*
 * Binds the single title TextView of TagsAdapter.TitleViewHolder from a row view. unbind nulls it
 * and the holder reference.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class TagsAdapter$TitleViewHolder_ViewBinding<T extends TagsAdapter.TitleViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TagsAdapter$TitleViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // This throws with the field name if the id is missing or the view is not a TextView.
    target.tvTagTitle = Utils.findRequiredViewAsType(source, R.id.tvTagTitle, "field 'tvTagTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeat unbind throws here, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTagTitle = null;

    this.target = null;
  }
}
