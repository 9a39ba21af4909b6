/*
 * ButterKnife binding for UpdatePopupWindow that fills its three view fields from the inflated
 * layout when the popup is built, and nulls them again on unbind. Each lookup is required, so the
 * layout must hold all three ids with matching view types, or binding throws.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class UpdatePopupWindow_ViewBinding<T extends UpdatePopupWindow> implements Unbinder {
  protected T target;

  @UiThread
  public UpdatePopupWindow_ViewBinding(T target, View source) {
    this.target = target;

    target.updateStatusImageView = Utils.findRequiredViewAsType(source, R.id.updateStatusImageView, "field 'updateStatusImageView'", ImageView.class);
    target.updateContentTextView = Utils.findRequiredViewAsType(source, R.id.updateContentTextView, "field 'updateContentTextView'", TextView.class);
    target.updateLayout = Utils.findRequiredViewAsType(source, R.id.updateLayout, "field 'updateLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind clears target, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, showStatus would dereference null fields, so the popup must not be shown again
    // once it is unbound.
    target.updateStatusImageView = null;
    target.updateContentTextView = null;
    target.updateLayout = null;

    this.target = null;
  }
}
