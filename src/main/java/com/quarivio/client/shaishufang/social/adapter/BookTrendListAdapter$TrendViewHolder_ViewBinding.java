/*
 * Fills each view field of a trend row holder by looking up its id in the row's root view, and
 * clears them all again in unbind. The constructor must run on the UI thread with a fully inflated
 * source that contains every id, or a lookup throws. Both methods touch the same set of fields, so
 * a field added to one must also be added to the other. After unbind the binding keeps no
 * reference to the holder.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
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

/**
 * T may be TrendViewHolder or any subclass, so the same lookups serve a subclass holder too.
 */
public class BookTrendListAdapter$TrendViewHolder_ViewBinding<T extends BookTrendListAdapter.TrendViewHolder> implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses it both to reach the fields and
   * to detect a repeated call.
   */
  protected T target;

  @UiThread
  public BookTrendListAdapter$TrendViewHolder_ViewBinding(T target, View source) {
    // The target is stored before the lookups, so it is set even if a later lookup throws and
    // construction fails.
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view cannot be cast to the given
    // class; the quoted field name is used in that message.
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.trendContentTextView = Utils.findRequiredViewAsType(source, R.id.trendContentTextView, "field 'trendContentTextView'", TextView.class);
    target.seeAllContentTextView = Utils.findRequiredViewAsType(source, R.id.seeAllContentTextView, "field 'seeAllContentTextView'", TextView.class);
    // The quote view is requested as NullMenuTextView, so the layout must use that class or a
    // subclass for this id.
    target.quoteContentTextView = Utils.findRequiredViewAsType(source, R.id.quoteContentTextView, "field 'quoteContentTextView'", NullMenuTextView.class);
    target.seeAllQuoteTextView = Utils.findRequiredViewAsType(source, R.id.seeAllQuoteTextView, "field 'seeAllQuoteTextView'", TextView.class);
    target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", RelativeLayout.class);
    target.trendImagesView = Utils.findRequiredViewAsType(source, R.id.trendImagesView, "field 'trendImagesView'", TrendImagesView.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.singleBookLayout = Utils.findRequiredViewAsType(source, R.id.singleBookLayout, "field 'singleBookLayout'", RelativeLayout.class);
    target.multiBookLayout = Utils.findRequiredViewAsType(source, R.id.multiBookLayout, "field 'multiBookLayout'", LinearLayout.class);
    target.quotePageTextView = Utils.findRequiredViewAsType(source, R.id.quotePageTextView, "field 'quotePageTextView'", TextView.class);
    target.likeCheckBox = Utils.findRequiredViewAsType(source, R.id.likeCheckBox, "field 'likeCheckBox'", CheckBox.class);
    target.commentNumTextView = Utils.findRequiredViewAsType(source, R.id.commentNumTextView, "field 'commentNumTextView'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    // spaceView is declared as a plain View, so it is fetched without a type check or cast.
    target.spaceView = Utils.findRequiredView(source, R.id.spaceView, "field 'spaceView'");
    target.othersLayout = Utils.findRequiredViewAsType(source, R.id.othersLayout, "field 'othersLayout'", RelativeLayout.class);
    target.friendCommentContentTextView = Utils.findRequiredViewAsType(source, R.id.friendCommentContentTextView, "field 'friendCommentContentTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise silently null fields on a holder that
    // may have been bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.timeTextView = null;
    target.ratingBar = null;
    target.trendContentTextView = null;
    target.seeAllContentTextView = null;
    target.quoteContentTextView = null;
    target.seeAllQuoteTextView = null;
    target.quoteLayout = null;
    target.trendImagesView = null;
    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.singleBookLayout = null;
    target.multiBookLayout = null;
    target.quotePageTextView = null;
    target.likeCheckBox = null;
    target.commentNumTextView = null;
    target.rootView = null;
    target.spaceView = null;
    target.othersLayout = null;
    target.friendCommentContentTextView = null;

    // Dropping the holder reference lets it be collected and makes any further unbind throw.
    this.target = null;
  }
}
