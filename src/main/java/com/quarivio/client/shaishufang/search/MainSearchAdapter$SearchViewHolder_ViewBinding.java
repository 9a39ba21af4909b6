/*
 * Fills the three views of one search result item in MainSearchAdapter.SearchViewHolder from the
 * item layout and clears them again on unbind. The constructor runs while the holder is
 * constructed, and unbind may be called only once.
 */
package com.quarivio.client.shaishufang.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class MainSearchAdapter$SearchViewHolder_ViewBinding<T extends MainSearchAdapter.SearchViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MainSearchAdapter$SearchViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the item layout lacks the id or the view has another type.
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind again after the bindings are cleared throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookNameTextView = null;

    this.target = null;
  }
}
