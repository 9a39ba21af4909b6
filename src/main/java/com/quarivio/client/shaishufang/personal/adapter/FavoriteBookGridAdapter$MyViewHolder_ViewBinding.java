/*
 * Connects a MyViewHolder to the views of one inflated grid item and later releases them. The
 * constructor looks up the four views by id and assigns them to the holder's fields. unbind clears
 * those fields and the stored target, so it can succeed only once per binding.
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

public class FavoriteBookGridAdapter$MyViewHolder_ViewBinding<T extends FavoriteBookGridAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FavoriteBookGridAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the given
    // class, and the quoted field name goes into that error text.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.selectBookImageView = Utils.findRequiredViewAsType(source, R.id.selectBookImageView, "field 'selectBookImageView'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.selectBookImageView = null;
    target.rootView = null;

    this.target = null;
  }
}
