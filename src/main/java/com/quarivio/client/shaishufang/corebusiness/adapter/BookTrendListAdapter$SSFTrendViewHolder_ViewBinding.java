/*
 * Looks up each of the fifteen views of a trend row under source by id, checks its class and
 * stores it in the matching holder field. unbind sets all fifteen back to null and then drops the
 * target. Construction and unbind pair one to one: unbind throws if the target has already been
 * cleared. The classes checked here must match the holder's field types, so changing a field's
 * type means changing the class passed for it.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.NullMenuTextView;
import com.quarivio.client.shaishufang.view.TrendImagesView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookTrendListAdapter$SSFTrendViewHolder_ViewBinding<T extends BookTrendListAdapter.SSFTrendViewHolder> implements Unbinder {
  /**
   * The holder being filled; unbind sets it to null so that a repeated call is caught.
   */
  protected T target;

  @UiThread
  public BookTrendListAdapter$SSFTrendViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a description naming the holder field, so a missing view or a view of the
    // wrong class is reported against that field.
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.recommendTextView = Utils.findRequiredViewAsType(source, R.id.recommendTextView, "field 'recommendTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.trendContentTextView = Utils.findRequiredViewAsType(source, R.id.trendContentTextView, "field 'trendContentTextView'", TextView.class);
    // quoteContentTextView and trendImagesView are checked against the app's own view classes, so
    // the layout must declare those exact types at these ids rather than a plain TextView or View.
    target.quoteContentTextView = Utils.findRequiredViewAsType(source, R.id.quoteContentTextView, "field 'quoteContentTextView'", NullMenuTextView.class);
    target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", RelativeLayout.class);
    target.trendImagesView = Utils.findRequiredViewAsType(source, R.id.trendImagesView, "field 'trendImagesView'", TrendImagesView.class);
    target.quotePageTextView = Utils.findRequiredViewAsType(source, R.id.quotePageTextView, "field 'quotePageTextView'", TextView.class);
    target.likeCheckBox = Utils.findRequiredViewAsType(source, R.id.likeCheckBox, "field 'likeCheckBox'", CheckBox.class);
    target.commentNumTextView = Utils.findRequiredViewAsType(source, R.id.commentNumTextView, "field 'commentNumTextView'", TextView.class);
    // rootView is a LinearLayout here but a RelativeLayout in the book-list row; each binding
    // checks against its own holder's declared type.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.seeAllContentTextView = Utils.findRequiredViewAsType(source, R.id.seeAllContentTextView, "field 'seeAllContentTextView'", TextView.class);
    target.seeAllQuoteTextView = Utils.findRequiredViewAsType(source, R.id.seeAllQuoteTextView, "field 'seeAllQuoteTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throwing on a null target makes a double unbind fail loudly instead of passing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.recommendTextView = null;
    target.timeTextView = null;
    target.ratingBar = null;
    target.trendContentTextView = null;
    target.quoteContentTextView = null;
    target.quoteLayout = null;
    target.trendImagesView = null;
    target.quotePageTextView = null;
    target.likeCheckBox = null;
    target.commentNumTextView = null;
    target.rootView = null;
    target.seeAllContentTextView = null;
    target.seeAllQuoteTextView = null;

    // Clearing the target last means the binding no longer keeps the holder reachable.
    this.target = null;
  }
}
