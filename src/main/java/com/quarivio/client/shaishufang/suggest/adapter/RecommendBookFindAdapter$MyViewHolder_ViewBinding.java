/*
 * Connects the five view fields of a RecommendBookFindAdapter row holder to the views under a row,
 * and releases them on unbind. The constructor fills each field by resource id. unbind nulls the
 * fields and then the target, so a second unbind throws IllegalStateException.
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

public class RecommendBookFindAdapter$MyViewHolder_ViewBinding<T extends RecommendBookFindAdapter.MyViewHolder> implements Unbinder {
  /**
   * The holder being filled, or null once unbind has run.
   */
  protected T target;

  @UiThread
  public RecommendBookFindAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when its id is absent under source
    // or the view has another class, so the row must contain all five.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.bookDescTextView = Utils.findRequiredViewAsType(source, R.id.bookDescTextView, "field 'bookDescTextView'", TextView.class);
    target.cartStatusImageView = Utils.findRequiredViewAsType(source, R.id.cartStatusImageView, "field 'cartStatusImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.bookDescTextView = null;
    target.cartStatusImageView = null;

    this.target = null;
  }
}
