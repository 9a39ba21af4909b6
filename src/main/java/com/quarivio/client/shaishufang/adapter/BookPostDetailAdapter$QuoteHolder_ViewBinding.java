/*
 * Fills a QuoteHolder's quote text and its surrounding LinearLayout from the quote row, and nulls
 * both plus the stored target on unbind, so a second unbind throws.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookPostDetailAdapter$QuoteHolder_ViewBinding<T extends BookPostDetailAdapter.QuoteHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookPostDetailAdapter$QuoteHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type, with the
    // quoted field name in the message.
    target.quoteContentTextView = Utils.findRequiredViewAsType(source, R.id.quoteContentTextView, "field 'quoteContentTextView'", TextView.class);
    target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.quoteContentTextView = null;
    target.quoteLayout = null;

    this.target = null;
  }
}
