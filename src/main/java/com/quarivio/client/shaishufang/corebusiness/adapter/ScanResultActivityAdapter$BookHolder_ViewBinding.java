/*
 * Binds a BookHolder's cover image, name and status views from its row view, and nulls them again
 * on unbind, following ButterKnife's Unbinder contract that ButterKnife.bind in BookHolder relies
 * on.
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

public class ScanResultActivityAdapter$BookHolder_ViewBinding<T extends ScanResultActivityAdapter.BookHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ScanResultActivityAdapter$BookHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookStatusTextView = Utils.findRequiredViewAsType(source, R.id.bookStatusTextView, "field 'bookStatusTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookStatusTextView = null;

    this.target = null;
  }
}
