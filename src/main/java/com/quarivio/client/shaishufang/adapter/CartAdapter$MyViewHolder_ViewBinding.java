/*
 * Connects each view field of a cart row holder to its view in the inflated row layout, and later
 * releases those references. The constructor looks up all fourteen views by id and writes them
 * into the holder. Unbind clears the same fields and then its own target reference, so it can
 * succeed only once per binding.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class CartAdapter$MyViewHolder_ViewBinding<T extends CartAdapter.MyViewHolder> implements Unbinder {
  /**
   * Holder whose fields are filled here. Unbind sets it to null, which is how a second unbind call
   * is detected.
   */
  protected T target;

  /**
   * Each lookup requires the id to exist under source with the given view type; otherwise
   * ButterKnife throws with the quoted field name in the message. A layout missing any of these
   * ids therefore fails when the holder is created, not when the view is first used.
   */
  @UiThread
  public CartAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.editingCheckBox = Utils.findRequiredViewAsType(source, R.id.editingCheckBox, "field 'editingCheckBox'", CheckBox.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.ddPriceTextView = Utils.findRequiredViewAsType(source, R.id.ddPriceTextView, "field 'ddPriceTextView'", TextView.class);
    target.jdPriceTextView = Utils.findRequiredViewAsType(source, R.id.jdPriceTextView, "field 'jdPriceTextView'", TextView.class);
    target.amazonPriceTextView = Utils.findRequiredViewAsType(source, R.id.amazonPriceTextView, "field 'amazonPriceTextView'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.nowPriceTextView = Utils.findRequiredViewAsType(source, R.id.nowPriceTextView, "field 'nowPriceTextView'", TextView.class);
    target.stockoutTextView = Utils.findRequiredViewAsType(source, R.id.stockoutTextView, "field 'stockoutTextView'", TextView.class);
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.priceLayout, "field 'priceLayout'", LinearLayout.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.bookCostTextView = Utils.findRequiredViewAsType(source, R.id.bookCostTextView, "field 'bookCostTextView'", TextView.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.itemLayout, "field 'itemLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so that the null check and the field clearing act on one reference.
    T target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editingCheckBox = null;
    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookNameTextView = null;
    target.ddPriceTextView = null;
    target.jdPriceTextView = null;
    target.amazonPriceTextView = null;
    target.rootView = null;
    target.nowPriceTextView = null;
    target.stockoutTextView = null;
    target.priceLayout = null;
    target.bookAuthorTextView = null;
    target.bookCostTextView = null;
    target.itemLayout = null;

    // Clearing the target last marks this binding as spent, so any later unbind call fails the
    // check above.
    this.target = null;
  }
}
