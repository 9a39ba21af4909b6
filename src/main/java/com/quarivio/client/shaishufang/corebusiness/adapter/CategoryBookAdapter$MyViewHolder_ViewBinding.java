/*
 * Fills the six view fields of a CategoryBookAdapter.MyViewHolder from its item layout and clears
 * them again. The constructor looks up each view by id in source and casts it to the field's type,
 * and fails if a required view is missing. unbind nulls the same fields and drops the target, so
 * it can run only once per instance.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * Bound to one holder per instance; target stays set from construction until unbind.
 */
public class CategoryBookAdapter$MyViewHolder_ViewBinding<T extends CategoryBookAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CategoryBookAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.categoryBookNumTextView = Utils.findRequiredViewAsType(source, R.id.categoryBookNumTextView, "field 'categoryBookNumTextView'", TextView.class);
    target.categoryNameTextView = Utils.findRequiredViewAsType(source, R.id.categoryNameTextView, "field 'categoryNameTextView'", TextView.class);
    target.bookNamesTextView = Utils.findRequiredViewAsType(source, R.id.bookNamesTextView, "field 'bookNamesTextView'", TextView.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.itemRoot = Utils.findRequiredViewAsType(source, R.id.itemRoot, "field 'itemRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, since the first one cleared target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.categoryBookNumTextView = null;
    target.categoryNameTextView = null;
    target.bookNamesTextView = null;
    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.itemRoot = null;

    // Dropping the target lets the holder be collected even if this binding is still referenced.
    this.target = null;
  }
}
