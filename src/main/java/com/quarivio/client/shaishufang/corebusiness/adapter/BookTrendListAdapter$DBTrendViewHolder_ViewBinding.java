/*
 * Looks up the title and content text views of a review row under source and assigns them to the
 * holder's fields. unbind sets both fields and the held target to null, so a second unbind throws
 * IllegalStateException.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookTrendListAdapter$DBTrendViewHolder_ViewBinding<T extends BookTrendListAdapter.DBTrendViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookTrendListAdapter$DBTrendViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.commentTitleTextView = Utils.findRequiredViewAsType(source, R.id.commentTitleTextView, "field 'commentTitleTextView'", TextView.class);
    target.commentContentTextView = Utils.findRequiredViewAsType(source, R.id.commentContentTextView, "field 'commentContentTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, and throwing here keeps the binding from being
    // released twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commentTitleTextView = null;
    target.commentContentTextView = null;

    this.target = null;
  }
}
