/*
 * Fills the four view fields of TagsAdapter.ItemViewHolder from a row view and nulls them again in
 * unbind. unbind also drops the holder, so a second unbind throws.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class TagsAdapter$ItemViewHolder_ViewBinding<T extends TagsAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TagsAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id throws with the quoted field name, and so does a view of another class in the
    // AsType lookups. divider is taken as a plain View with no type check.
    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.ivSelected, "field 'ivSelected'", ImageView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTag = null;
    target.ivSelected = null;
    target.divider = null;
    target.rlContainer = null;

    this.target = null;
  }
}
