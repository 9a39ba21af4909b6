/*
 * Fills an option-row ItemHolder of MallFilterPopupWindow's adapter from one row view: the option
 * name text, the selection marker image and the divider. unbind() nulls all three and then the
 * target.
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

public class MallFilterPopupWindow$FilterAdapter$ItemHolder_ViewBinding<T extends MallFilterPopupWindow.FilterAdapter.ItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MallFilterPopupWindow$FilterAdapter$ItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.contentNameTextView = Utils.findRequiredViewAsType(source, R.id.contentNameTextView, "field 'contentNameTextView'", TextView.class);
    target.selectItemImageView = Utils.findRequiredViewAsType(source, R.id.selectItemImageView, "field 'selectItemImageView'", ImageView.class);
    // The divider is only used as a View, so it is found without a type cast.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Each binding clears once; repeating unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentNameTextView = null;
    target.selectItemImageView = null;
    target.dividerView = null;

    this.target = null;
  }
}
