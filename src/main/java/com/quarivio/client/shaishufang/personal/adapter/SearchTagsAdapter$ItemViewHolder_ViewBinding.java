/*
 * Binds a SearchTagsAdapter.ItemViewHolder to its row: the constructor finds the tag text, the
 * selected mark, the divider and the container by id in source, and unbind nulls them and the
 * target, so only the first unbind succeeds.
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

public class SearchTagsAdapter$ItemViewHolder_ViewBinding<T extends SearchTagsAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchTagsAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTag = Utils.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    target.ivSelected = Utils.findRequiredViewAsType(source, R.id.ivSelected, "field 'ivSelected'", ImageView.class);
    // divider is fetched without a type check to match its plain View field, while the other three
    // are checked against their classes.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rlContainer, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTag = null;
    target.ivSelected = null;
    target.divider = null;
    target.rlContainer = null;

    this.target = null;
  }
}
