/*
 * Binds BookTrendListActivity's book-name text, count text and RecyclerView by id when the
 * activity is bound. Binding throws if any required view is missing or has the wrong type. unbind
 * nulls all three fields and drops the target, so a second unbind finds nothing and throws
 * IllegalStateException.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookTrendListActivity_ViewBinding<T extends BookTrendListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BookTrendListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name appears in the exception raised when the id is absent or the view has
    // another type.
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.trendCountTextView = Utils.findRequiredViewAsType(source, R.id.trendCountTextView, "field 'trendCountTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bookNameTextView = null;
    target.trendCountTextView = null;
    target.recyclerView = null;

    this.target = null;
  }
}
