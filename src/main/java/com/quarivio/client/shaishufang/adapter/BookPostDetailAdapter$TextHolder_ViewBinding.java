/*
 * Assigns the single text view of a text row into a TextHolder and nulls it on unbind, after which
 * the cleared target makes any further unbind throw.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookPostDetailAdapter$TextHolder_ViewBinding<T extends BookPostDetailAdapter.TextHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookPostDetailAdapter$TextHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if source holds no TextView with this id; the string names the field.
    target.contentTextView = Utils.findRequiredViewAsType(source, R.id.contentTextView, "field 'contentTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentTextView = null;

    this.target = null;
  }
}
