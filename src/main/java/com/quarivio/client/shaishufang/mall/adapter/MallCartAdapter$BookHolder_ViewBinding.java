/*
 * Connects the book row's fifteen views to the matching BookHolder fields when the holder is
 * built, and clears them on unbind. The constructor runs on the UI thread against the row's root
 * view, and each lookup must find a view of the expected class in the item layout or construction
 * fails. unbind nulls every field plus the target, and a repeat call throws.
 */
package com.quarivio.client.shaishufang.mall.adapter;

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
import com.quarivio.client.shaishufang.view.SwipeMenuLayout;

public class MallCartAdapter$BookHolder_ViewBinding<T extends MallCartAdapter.BookHolder>
  implements Unbinder
{
  /**
   * Holds the bound holder until unbind and is null afterwards, which is how a second unbind is
   * detected.
   */
  protected T target;
  
  @UiThread
  public MallCartAdapter$BookHolder_ViewBinding(T target, View source)
  {
    this.target = target;
    // Every @BindView field of BookHolder has exactly one assignment here, so a view added to the
    // holder needs a matching lookup line and a matching null in unbind.
    target.chooseCheckBox = Utils.findRequiredViewAsType(source, R.id.chooseCheckBox, "field 'chooseCheckBox'", CheckBox.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.originPriceTextView = Utils.findRequiredViewAsType(source, R.id.originPriceTextView, "field 'originPriceTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    target.reduceNumImageView = Utils.findRequiredViewAsType(source, R.id.reduceNumImageView, "field 'reduceNumImageView'", ImageView.class);
    target.numTextView = Utils.findRequiredViewAsType(source, R.id.numTextView, "field 'numTextView'", TextView.class);
    target.addNumImageView = Utils.findRequiredViewAsType(source, R.id.addNumImageView, "field 'addNumImageView'", ImageView.class);
    target.changeNumLayout = Utils.findRequiredViewAsType(source, R.id.changeNumLayout, "field 'changeNumLayout'", LinearLayout.class);
    target.noStorageTextView = Utils.findRequiredViewAsType(source, R.id.noStorageTextView, "field 'noStorageTextView'", TextView.class);
    // dividerView is declared as a plain View, so it is fetched without a type check.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.bookLayout, "field 'bookLayout'", RelativeLayout.class);
    target.deleteTextView = Utils.findRequiredViewAsType(source, R.id.deleteTextView, "field 'deleteTextView'", TextView.class);
    // The view must be the app's SwipeMenuLayout class, because the delete handler in
    // MallCartAdapter calls its smoothClose and postDelayed.
    target.swipeMenuLayout = Utils.findRequiredViewAsType(source, R.id.swipeMenuLayout, "field 'swipeMenuLayout'", SwipeMenuLayout.class);
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    // Reached when unbind runs twice; the exception reports that the fields were already cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target.chooseCheckBox = null;
    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.originPriceTextView = null;
    target.priceTextView = null;
    target.reduceNumImageView = null;
    target.numTextView = null;
    target.addNumImageView = null;
    target.changeNumLayout = null;
    target.noStorageTextView = null;
    target.dividerView = null;
    target.bookLayout = null;
    target.deleteTextView = null;
    target.swipeMenuLayout = null;
    // The target reference is dropped last, which releases the holder and arms the guard above for
    // any later call.
    this.target = null;
  }
}
