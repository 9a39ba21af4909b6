/*
 * Looks up the cover, title and root views of a ChooseBookAdapter.MyViewHolder by id in the item
 * view and assigns them to its fields, throwing if one is missing or of another type. unbind nulls
 * those fields and the target, and a second call throws.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ChooseBookAdapter$MyViewHolder_ViewBinding<T extends ChooseBookAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseBookAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    // The root is taken as a RelativeLayout, so the view with this id must be one.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.rootView = null;

    this.target = null;
  }
}
