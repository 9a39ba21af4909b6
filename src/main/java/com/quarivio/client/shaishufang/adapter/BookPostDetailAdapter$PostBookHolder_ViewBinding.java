/*
 * Fills a PostBookHolder's cover, name, author and clickable container views from its row and
 * clears them on unbind. It looks up the same four ids as the related-book holder, but for a
 * separate holder type, and unbind nulls the fields and then the stored target.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookPostDetailAdapter$PostBookHolder_ViewBinding<T extends BookPostDetailAdapter.PostBookHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookPostDetailAdapter$PostBookHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    // The container must be a RelativeLayout; the adapter sets the row's click listener on it.
    target.singleBookLayout = Utils.findRequiredViewAsType(source, R.id.singleBookLayout, "field 'singleBookLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails on a second unbind, once target has been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.singleBookLayout = null;

    this.target = null;
  }
}
