/*
 * Finds the view fields of a TrendViewHolder in a trend row's view tree and clears them again on
 * unbind. The constructor looks up all twenty-four views once, on the UI thread, and assigns them
 * to the holder's package-visible fields. unbind resets the same fields to null and then drops its
 * own reference. Construction must therefore come first, and a second unbind is rejected with an
 * exception.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class UserTrendListAdapter$TrendViewHolder_ViewBinding<T extends UserTrendListAdapter.TrendViewHolder> implements Unbinder {
  /**
   * Non-null only between construction and unbind. unbind uses its null state to detect a repeated
   * call.
   */
  protected T target;

  @UiThread
  public UserTrendListAdapter$TrendViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent from source or the view
    // found is not of the requested class. So a layout change that drops or retypes one of these
    // views fails when the holder is created.
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.trendContentTextView = Utils.findRequiredViewAsType(source, R.id.trendContentTextView, "field 'trendContentTextView'", TextView.class);
    target.seeAllContentTextView = Utils.findRequiredViewAsType(source, R.id.seeAllContentTextView, "field 'seeAllContentTextView'", TextView.class);
    // Project views such as NullMenuTextView and TrendImagesView are type-checked the same way as
    // platform widgets, so the layout must declare exactly these classes or subclasses of them.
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
    // The head image must be a CircleImageView from the circleimageview library, not a plain
    // ImageView.
    target.othersUserHeadImageView = Utils.findRequiredViewAsType(source, R.id.othersUserHeadImageView, "field 'othersUserHeadImageView'", CircleImageView.class);
    target.othersUserNameTextView = Utils.findRequiredViewAsType(source, R.id.othersUserNameTextView, "field 'othersUserNameTextView'", TextView.class);
    target.othersTimeTextView = Utils.findRequiredViewAsType(source, R.id.othersTimeTextView, "field 'othersTimeTextView'", TextView.class);
    target.othersRatingBar = Utils.findRequiredViewAsType(source, R.id.othersRatingBar, "field 'othersRatingBar'", RatingBar.class);
    target.othersLayout = Utils.findRequiredViewAsType(source, R.id.othersLayout, "field 'othersLayout'", RelativeLayout.class);
    target.friendCommentContentTextView = Utils.findRequiredViewAsType(source, R.id.friendCommentContentTextView, "field 'friendCommentContentTextView'", TextView.class);
    // spaceView is declared as a plain View, so only its presence is checked, not its class.
    target.spaceView = Utils.findRequiredView(source, R.id.spaceView, "field 'spaceView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reached when unbind runs twice, because the first run sets target to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // All twenty-four fields are reset so an unbound holder no longer points at its row's views.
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
    target.othersUserHeadImageView = null;
    target.othersUserNameTextView = null;
    target.othersTimeTextView = null;
    target.othersRatingBar = null;
    target.othersLayout = null;
    target.friendCommentContentTextView = null;
    target.spaceView = null;

    // Done last, so a later call hits the null check above.
    this.target = null;
  }
}
