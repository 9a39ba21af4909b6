/*
 * Connects the five view fields of a SmallBookFindAdapter row holder to the views under a row, and
 * clears them on unbind. The constructor looks up each view by resource id. unbind nulls every
 * field and the target, after which a repeated unbind throws IllegalStateException.
 */
package com.quarivio.client.shaishufang.suggest.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class SmallBookFindAdapter$MyViewHolder_ViewBinding<T extends SmallBookFindAdapter.MyViewHolder> implements Unbinder {
  /**
   * The holder receiving the views, or null after unbind.
   */
  protected T target;

  @UiThread
  public SmallBookFindAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing under source
    // or the view is not of the given class, so all five ids must be in the row.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.cartStatusImageView = Utils.findRequiredViewAsType(source, R.id.cartStatusImageView, "field 'cartStatusImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.cartStatusImageView = null;

    this.target = null;
  }
}
