/*
 * Connects each view field of a TrendViewHolder to the view with the matching id in the trend row.
 * The constructor looks up twenty-three ids in the source view and stores each one on target, and
 * unbind sets the same twenty-three fields back to null. The constructor runs once per holder.
 * unbind can then run only once, because it clears target and rejects a second call.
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

public class TrendListAdapter$TrendViewHolder_ViewBinding<T extends TrendListAdapter.TrendViewHolder> implements Unbinder {
   /**
    * The holder being bound. It becomes null after unbind, and that null is how a repeated unbind
    * is detected.
    */
   protected T target;

   /**
    * Each lookup throws, naming the field, when the id is missing or the view has another type. A
    * layout that lacks any of these views therefore fails while the holder is being built, not
    * later during binding. The quoted field strings only feed those error messages.
    */
   @UiThread
   public TrendListAdapter$TrendViewHolder_ViewBinding(T target, View source) {
      this.target = target;
      // rootView needs no cast, so the untyped lookup is used. The adapter treats a click on this
      // view as a click on the whole row.
      target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
      target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
      target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
      target.recommendTextView = Utils.findRequiredViewAsType(source, R.id.recommendTextView, "field 'recommendTextView'", TextView.class);
      target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
      target.trendContentTextView = Utils.findRequiredViewAsType(source, R.id.trendContentTextView, "field 'trendContentTextView'", TextView.class);
      // The view in the layout must be a NullMenuTextView for this cast to succeed; a plain
      // TextView with this id would throw here.
      target.quoteContentTextView = Utils.findRequiredViewAsType(source, R.id.quoteContentTextView, "field 'quoteContentTextView'", NullMenuTextView.class);
      target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", RelativeLayout.class);
      target.trendImagesView = Utils.findRequiredViewAsType(source, R.id.trendImagesView, "field 'trendImagesView'", TrendImagesView.class);
      target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
      target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
      target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
      target.singleBookLayout = Utils.findRequiredViewAsType(source, R.id.singleBookLayout, "field 'singleBookLayout'", RelativeLayout.class);
      // multiBookLayout is typed as LinearLayout because the adapter reads and reuses the layout
      // params of its first child.
      target.multiBookLayout = Utils.findRequiredViewAsType(source, R.id.multiBookLayout, "field 'multiBookLayout'", LinearLayout.class);
      target.quotePageTextView = Utils.findRequiredViewAsType(source, R.id.quotePageTextView, "field 'quotePageTextView'", TextView.class);
      target.likeCheckBox = Utils.findRequiredViewAsType(source, R.id.likeCheckBox, "field 'likeCheckBox'", CheckBox.class);
      target.commentNumTextView = Utils.findRequiredViewAsType(source, R.id.commentNumTextView, "field 'commentNumTextView'", TextView.class);
      target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
      target.seeAllContentTextView = Utils.findRequiredViewAsType(source, R.id.seeAllContentTextView, "field 'seeAllContentTextView'", TextView.class);
      target.seeAllQuoteTextView = Utils.findRequiredViewAsType(source, R.id.seeAllQuoteTextView, "field 'seeAllQuoteTextView'", TextView.class);
      target.friendLikeTextView = Utils.findRequiredViewAsType(source, R.id.friendLikeTextView, "field 'friendLikeTextView'", TextView.class);
      target.friendCommentTextView = Utils.findRequiredViewAsType(source, R.id.friendCommentTextView, "field 'friendCommentTextView'", TextView.class);
      target.friendCommentContentTextView = Utils.findRequiredViewAsType(source, R.id.friendCommentContentTextView, "field 'friendCommentContentTextView'", TextView.class);
   }

   /**
    * Clears every field the constructor set, so the holder no longer references the row's views.
    */
   @Override
   @CallSuper
   public void unbind() {
      T target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.rootView = null;
         target.userHeadImageView = null;
         target.userNameTextView = null;
         target.recommendTextView = null;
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
         target.quotePageTextView = null;
         target.likeCheckBox = null;
         target.commentNumTextView = null;
         target.ratingBar = null;
         target.seeAllContentTextView = null;
         target.seeAllQuoteTextView = null;
         target.friendLikeTextView = null;
         target.friendCommentTextView = null;
         target.friendCommentContentTextView = null;
         // target is cleared last, after all its fields, which marks this binding as used up.
         this.target = null;
      }
   }
}
