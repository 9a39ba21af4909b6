/*
 * Assigns the cover, on-cover title, title, author and divider views of a
 * ChooseBookBySearchAdapter.MyViewHolder from the item view by id, and unbind clears them again.
 * Four lookups also check the view's class; the divider is taken as a plain View, so only its
 * presence is checked.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ChooseBookBySearchAdapter$MyViewHolder_ViewBinding<T extends ChooseBookBySearchAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseBookBySearchAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    // Unlike the lookups above, this one does not cast, so any view type with this id is accepted.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first one sets target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.dividerView = null;

    this.target = null;
  }
}
