/*
 * Looks up each view of a book-list row under source by id and stores it in the matching holder
 * field, checking its class on the way. unbind sets every one of those fields back to null and
 * drops the target. The target is held only between construction and unbind, so a second unbind
 * finds it null and throws.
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

public class BookListAdapter$MyViewHolder_ViewBinding<T extends BookListAdapter.MyViewHolder> implements Unbinder {
  /**
   * Holder whose fields this binding fills; unbind sets it to null, which is how a repeated unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public BookListAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.privateSignImageView = Utils.findRequiredViewAsType(source, R.id.privateSignImageView, "field 'privateSignImageView'", ImageView.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.selectBookImageView = Utils.findRequiredViewAsType(source, R.id.selectBookImageView, "field 'selectBookImageView'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    // maskView is looked up as a plain View with no class check, because the holder declares it as
    // View.
    target.maskView = Utils.findRequiredView(source, R.id.maskView, "field 'maskView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.privateSignImageView = null;
    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.selectBookImageView = null;
    target.rootView = null;
    target.maskView = null;

    this.target = null;
  }
}
