/*
 * Connects EditQuotePagePopupWindow's two annotated fields to the views of its inflated layout,
 * and clears them again on unbind.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class EditQuotePagePopupWindow_ViewBinding<T extends EditQuotePagePopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public EditQuotePagePopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    // Looks the view up by id and casts it; ButterKnife throws when a required view is absent,
    // naming the field in the message.
    target.quotePageEditText = Utils.findRequiredViewAsType(source, R.id.quotePageEditText, "field 'quotePageEditText'", EditText.class);
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.quotePageEditText = null;
    target.confirmTextView = null;

    this.target = null;
  }
}
