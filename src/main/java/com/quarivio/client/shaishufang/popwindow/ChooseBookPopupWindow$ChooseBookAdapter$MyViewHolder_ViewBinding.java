package com.quarivio.client.shaishufang.popwindow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * Binds one list row's views by id. Every view is required, so a row layout missing any of these
 * ids throws when the holder is created.
 */
public class ChooseBookPopupWindow$ChooseBookAdapter$MyViewHolder_ViewBinding<T extends ChooseBookPopupWindow.ChooseBookAdapter.MyViewHolder>
  implements Unbinder {

  protected T target;

  @UiThread
  public ChooseBookPopupWindow$ChooseBookAdapter$MyViewHolder_ViewBinding(T target,
      View source) {
    this.target = target;

    target.bookCoverImageView = Utils
        .findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'",
            ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'",
            TextView.class);
    target.authorTextView = Utils.findRequiredViewAsType(source, R.id.authorTextView, "field 'authorTextView'",
            TextView.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radioButton, "field 'radioButton'",
            RadioButton.class);
    // The divider is bound as a plain View with no type check, since only its visibility is used.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is treated as a mistake and throws rather than being ignored.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.authorTextView = null;
    target.radioButton = null;
    // The row views are cleared so the holder no longer keeps the inflated row alive after unbind.
    target.divider = null;

    this.target = null;
  }
}
