/*
 * Fills a HeadHolder's six view fields from the post header layout and clears them on unbind.
 * Lookups happen once in the constructor, and unbind nulls each field and then the stored target,
 * so calling it twice throws.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookPostDetailAdapter$HeadHolder_ViewBinding<T extends BookPostDetailAdapter.HeadHolder> implements Unbinder {
  protected T target;

  /**
   * Must run on the UI thread, as it reads the view tree under source.
   */
  @UiThread
  public BookPostDetailAdapter$HeadHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    // The rating view must be a RatingBar, because the adapter calls setRating on this field;
    // another widget type with this id throws here.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.checkedTextView = Utils.findRequiredViewAsType(source, R.id.checkedTextView, "field 'checkedTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target shows the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.ratingBar = null;
    target.titleTextView = null;
    target.checkedTextView = null;

    this.target = null;
  }
}
