/*
 * Fills a TitleHolder from a title row: the section title and current-choice texts, the expand
 * indicator image and the divider. The adapter's bind methods then write to these views, and
 * unbind() clears all four and then the target.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class MallFilterPopupWindow$FilterAdapter$TitleHolder_ViewBinding<T extends MallFilterPopupWindow.FilterAdapter.TitleHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MallFilterPopupWindow$FilterAdapter$TitleHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.titleContentTextView = Utils.findRequiredViewAsType(source, R.id.titleContentTextView, "field 'titleContentTextView'", TextView.class);
    target.filterImageView = Utils.findRequiredViewAsType(source, R.id.filterImageView, "field 'filterImageView'", ImageView.class);
    // The divider is only toggled between visible and gone, so it needs no type cast.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing already-cleared bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.titleContentTextView = null;
    target.filterImageView = null;
    target.dividerView = null;

    this.target = null;
  }
}
