/*
 * Connects the fourteen views of the trend header row to the holder's fields when the holder is
 * built, and clears them on unbind. Each lookup both finds the view by id and casts it to the
 * declared type, so a layout that lacks an id or uses a different widget class fails while the
 * holder is being built rather than later when the adapter fills in data. Unbinding nulls every
 * field and then target, and calling it a second time throws.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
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

public class TrendDetailAdapter$TrendViewHolder_ViewBinding<T extends TrendDetailAdapter.TrendViewHolder>
  implements Unbinder {
  protected T target;

  @UiThread
  public TrendDetailAdapter$TrendViewHolder_ViewBinding(T target, View source) {
    // Keeping the holder here lets unbind reach and clear the same fields later.
    this.target = target;

    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.trendContentTextView = Utils.findRequiredViewAsType(source, R.id.trendContentTextView, "field 'trendContentTextView'", TextView.class);
    // The custom text view class is named in this cast, so the layout must declare this id with
    // that widget, not a plain TextView.
    target.quoteContentTextView = Utils.findRequiredViewAsType(source, R.id.quoteContentTextView, "field 'quoteContentTextView'", NullMenuTextView.class);
    target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", LinearLayout.class);
    target.trendImagesView = Utils.findRequiredViewAsType(source, R.id.trendImagesView, "field 'trendImagesView'", TrendImagesView.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.singleBookLayout = Utils.findRequiredViewAsType(source, R.id.singleBookLayout, "field 'singleBookLayout'", RelativeLayout.class);
    // The adapter uses this layout's first child as the cover size template, so the layout must
    // include at least one ImageView child.
    target.multiBookLayout = Utils.findRequiredViewAsType(source, R.id.multiBookLayout, "field 'multiBookLayout'", LinearLayout.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.quotePageTextView = Utils.findRequiredViewAsType(source, R.id.quotePageTextView, "field 'quotePageTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: non-null from construction until the first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.trendContentTextView = null;
    target.quoteContentTextView = null;
    target.quoteLayout = null;
    target.trendImagesView = null;
    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.singleBookLayout = null;
    target.multiBookLayout = null;
    target.ratingBar = null;
    target.quotePageTextView = null;

    // Clearing target last makes any later unbind fail fast instead of nulling the fields again.
    this.target = null;
  }
}
