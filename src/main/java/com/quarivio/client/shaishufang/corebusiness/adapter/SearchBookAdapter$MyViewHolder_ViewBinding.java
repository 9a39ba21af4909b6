/*
 * Binds the six views of a search-result row into SearchBookAdapter.MyViewHolder: the cover image,
 * the title shown on the cover, the add-to-shelf check box, the name and author texts, and a
 * divider. The constructor looks up each view by id. unbind nulls every field and then the target,
 * so the holder no longer references its views.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class SearchBookAdapter$MyViewHolder_ViewBinding<T extends SearchBookAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SearchBookAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    // findRequiredView does no type check, because dividerView is a plain View.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each bound field is nulled, so the holder stops holding views from its layout.
    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.checkBox = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.dividerView = null;

    this.target = null;
  }
}
