/*
 * Connects the seven view fields of a BigBookFindAdapter row holder to the views inside a row, and
 * later releases them. The constructor looks up each view by its resource id under the given root
 * and stores it on the target holder. unbind nulls those fields and then drops the target, so it
 * can run only once per binding.
 */
package com.quarivio.client.shaishufang.suggest.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BigBookFindAdapter$MyViewHolder_ViewBinding<T extends BigBookFindAdapter.MyViewHolder> implements Unbinder {
  /**
   * The holder whose fields are filled in. It becomes null after unbind, and that is how a second
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public BigBookFindAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws IllegalStateException, naming the field, when
    // the id is missing under source or the view is of another class. So the row layout must hold
    // all seven ids with matching view types.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.rangeNumberTextView = Utils.findRequiredViewAsType(source, R.id.rangeNumberTextView, "field 'rangeNumberTextView'", TextView.class);
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.bookLayout, "field 'bookLayout'", FrameLayout.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.cartStatusImageView = Utils.findRequiredViewAsType(source, R.id.cartStatusImageView, "field 'cartStatusImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.rangeNumberTextView = null;
    target.bookLayout = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.cartStatusImageView = null;

    this.target = null;
  }
}
