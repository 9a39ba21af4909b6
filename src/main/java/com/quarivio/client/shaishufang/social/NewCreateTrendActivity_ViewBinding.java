/*
 * Connects the views of the trend editing layout to NewCreateTrendActivity's fields and routes
 * clicks on eight of them to target.onViewClicked, passing the clicked View. Each clickable view
 * is also kept in a private field here so unbind can later remove its listener. unbind may be
 * called at most once: it nulls every bound field, detaches the eight listeners and then clears
 * target, so a second call throws.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.NullMenuEditText;

public class NewCreateTrendActivity_ViewBinding<T extends NewCreateTrendActivity> implements Unbinder {
  /**
   * Activity whose fields are filled; null after unbind.
   */
  protected T target;

  /**
   * Clicked views are kept only so unbind can remove their listeners; the target fields hold the
   * same views.
   */
  private View addPageView;

  private View deleteQuoteView;

  private View deleteBookView;

  private View addPicView;

  private View addExtractView;

  private View relateBookView;

  private View bookWithStarView;

  private View clearStarView;

  /**
   * Every lookup is required: a missing id, or a view of another type, fails with an error built
   * from the description string, so the layout must contain all of these ids.
   */
  @UiThread
  public NewCreateTrendActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    // Reused scratch reference for the clickable views, which each need both a field assignment
    // and a listener.
    View view;
    // Clickable views are found as plain Views first and then cast for the typed field, so the
    // same reference can receive the listener and be stored for unbind.
    view = Utils.findRequiredView(source, R.id.addPageTextView, "field 'addPageTextView' and method 'onViewClicked'");
    target.addPageTextView = Utils.castView(view, R.id.addPageTextView, "field 'addPageTextView'", TextView.class);
    addPageView = view;
    // The debouncing listener drops clicks that arrive before the previous one has been
    // dispatched, so a fast double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is a final constructor parameter, so these anonymous listeners can capture it.
        target.onViewClicked(v);
      }
    });
    target.inputEditText = Utils.findRequiredViewAsType(source, R.id.inputEditText, "field 'inputEditText'", EditText.class);
    // Bound with the NullMenuEditText type, so the target field must be declared with that type or
    // a supertype.
    target.quoteContentEditText = Utils.findRequiredViewAsType(source, R.id.quoteContentEditText, "field 'quoteContentEditText'", NullMenuEditText.class);
    view = Utils.findRequiredView(source, R.id.deleteQuoteImageView, "field 'deleteQuoteImageView' and method 'onViewClicked'");
    target.deleteQuoteImageView = Utils.castView(view, R.id.deleteQuoteImageView, "field 'deleteQuoteImageView'", ImageView.class);
    deleteQuoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The layouts, text views and rating bars bound below get no click handler here.
    target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", RelativeLayout.class);
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photoLayout, "field 'photoLayout'", LinearLayout.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.deleteBookImageView, "field 'deleteBookImageView' and method 'onViewClicked'");
    target.deleteBookImageView = Utils.castView(view, R.id.deleteBookImageView, "field 'deleteBookImageView'", ImageView.class);
    deleteBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.addPicTextView, "field 'addPicTextView' and method 'onViewClicked'");
    target.addPicTextView = Utils.castView(view, R.id.addPicTextView, "field 'addPicTextView'", TextView.class);
    addPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addExtractTextView, "field 'addExtractTextView' and method 'onViewClicked'");
    target.addExtractTextView = Utils.castView(view, R.id.addExtractTextView, "field 'addExtractTextView'", TextView.class);
    addExtractView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.relateBookTextView, "field 'relateBookTextView' and method 'onViewClicked'");
    target.relateBookTextView = Utils.castView(view, R.id.relateBookTextView, "field 'relateBookTextView'", TextView.class);
    relateBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.bottomFunctionLayout = Utils.findRequiredViewAsType(source, R.id.bottomFunctionLayout, "field 'bottomFunctionLayout'", LinearLayout.class);
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.bookLayout, "field 'bookLayout'", RelativeLayout.class);
    target.titleBookNameTextView = Utils.findRequiredViewAsType(source, R.id.titleBookNameTextView, "field 'titleBookNameTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.arrowImageView = Utils.findRequiredViewAsType(source, R.id.arrowImageView, "field 'arrowImageView'", ImageView.class);
    // bookWithStarLayout is a LinearLayout rather than a text or image view, yet it is routed to
    // the same onViewClicked handler.
    view = Utils.findRequiredView(source, R.id.bookWithStarLayout, "field 'bookWithStarLayout' and method 'onViewClicked'");
    target.bookWithStarLayout = Utils.castView(view, R.id.bookWithStarLayout, "field 'bookWithStarLayout'", LinearLayout.class);
    bookWithStarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.bigRatingBar = Utils.findRequiredViewAsType(source, R.id.bigRatingBar, "field 'bigRatingBar'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id.clearStarImageView, "field 'clearStarImageView' and method 'onViewClicked'");
    target.clearStarImageView = Utils.castView(view, R.id.clearStarImageView, "field 'clearStarImageView'", ImageView.class);
    clearStarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The names rattingLayout and bigRattingLayout must match the target's field names exactly as
    // spelled.
    target.rattingLayout = Utils.findRequiredViewAsType(source, R.id.rattingLayout, "field 'rattingLayout'", LinearLayout.class);
    target.bigRattingLayout = Utils.findRequiredViewAsType(source, R.id.bigRattingLayout, "field 'bigRattingLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Views are released so the activity no longer holds them after unbind.
    target.customerToolBar = null;
    target.addPageTextView = null;
    target.inputEditText = null;
    target.quoteContentEditText = null;
    target.deleteQuoteImageView = null;
    target.quoteLayout = null;
    target.photoLayout = null;
    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.deleteBookImageView = null;
    target.scrollView = null;
    target.addPicTextView = null;
    target.addExtractTextView = null;
    target.relateBookTextView = null;
    target.bottomFunctionLayout = null;
    target.bookLayout = null;
    target.titleBookNameTextView = null;
    target.ratingBar = null;
    target.arrowImageView = null;
    target.bookWithStarLayout = null;
    target.bigRatingBar = null;
    target.clearStarImageView = null;
    target.rattingLayout = null;
    target.bigRattingLayout = null;

    // Removing each listener breaks the link from the view back to target that the anonymous
    // listener holds.
    addPageView.setOnClickListener(null);
    addPageView = null;
    deleteQuoteView.setOnClickListener(null);
    deleteQuoteView = null;
    deleteBookView.setOnClickListener(null);
    deleteBookView = null;
    addPicView.setOnClickListener(null);
    addPicView = null;
    addExtractView.setOnClickListener(null);
    addExtractView = null;
    relateBookView.setOnClickListener(null);
    relateBookView = null;
    bookWithStarView.setOnClickListener(null);
    bookWithStarView = null;
    clearStarView.setOnClickListener(null);
    clearStarView = null;

    // Cleared last, after the views and listeners, so the null check above only trips once
    // everything has been released.
    this.target = null;
  }
}
