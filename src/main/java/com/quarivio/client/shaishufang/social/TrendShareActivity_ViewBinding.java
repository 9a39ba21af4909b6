/*
 * Binds every view field of TrendShareActivity from the source view and wires the six bottom-bar
 * buttons to its onClick. Plain fields are resolved with findRequiredViewAsType, which throws when
 * an id is missing or the view has another type. Each clickable button is found once, cast into
 * the target field and also kept privately, so unbind can detach its listener later. unbind nulls
 * every target field, removes the six listeners and clears target, so a second call throws.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.TrendImagesView;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrendShareActivity_ViewBinding<T extends TrendShareActivity> implements Unbinder {
  protected T target;

  /**
   * These six private views are the same objects as the target's button fields. They are kept so
   * unbind can still reach them after nulling the target's fields.
   */
  private View weiboView;

  private View qqView;

  private View weChatView;

  private View weChatMomentView;

  private View saveView;

  private View cancelView;

  @UiThread
  public TrendShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused as scratch for each clickable button in turn.
    View view;
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.ratingLayout = Utils.findRequiredViewAsType(source, R.id.ratingLayout, "field 'ratingLayout'", LinearLayout.class);
    target.bookQrImageView = Utils.findRequiredViewAsType(source, R.id.bookQrImageView, "field 'bookQrImageView'", ImageView.class);
    target.singleBookLayout = Utils.findRequiredViewAsType(source, R.id.singleBookLayout, "field 'singleBookLayout'", RelativeLayout.class);
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.bookLayout, "field 'bookLayout'", LinearLayout.class);
    target.trendContentTextView = Utils.findRequiredViewAsType(source, R.id.trendContentTextView, "field 'trendContentTextView'", TextView.class);
    target.quoteContentTextView = Utils.findRequiredViewAsType(source, R.id.quoteContentTextView, "field 'quoteContentTextView'", TextView.class);
    target.quoteLayout = Utils.findRequiredViewAsType(source, R.id.quoteLayout, "field 'quoteLayout'", LinearLayout.class);
    target.trendImagesView = Utils.findRequiredViewAsType(source, R.id.trendImagesView, "field 'trendImagesView'", TrendImagesView.class);
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.saveLayout = Utils.findRequiredViewAsType(source, R.id.saveLayout, "field 'saveLayout'", LinearLayout.class);
    // The description names both the field and the onClick method, so a missing-view error tells
    // which binding needed it.
    view = Utils.findRequiredView(source, R.id.weiboTextView, "field 'weiboTextView' and method 'onClick'");
    target.weiboTextView = Utils.castView(view, R.id.weiboTextView, "field 'weiboTextView'", TextView.class);
    weiboView = view;
    // ButterKnife's DebouncingOnClickListener filters repeated clicks that come in quick
    // succession. It passes the clicked view on, so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // The same pattern repeats for each button below: find it, cast it into the target field, keep
    // it, and forward its clicks to onClick.
    view = Utils.findRequiredView(source, R.id.qqTextView, "field 'qqTextView' and method 'onClick'");
    target.qqTextView = Utils.castView(view, R.id.qqTextView, "field 'qqTextView'", TextView.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.weChatTextView, "field 'weChatTextView' and method 'onClick'");
    target.weChatTextView = Utils.castView(view, R.id.weChatTextView, "field 'weChatTextView'", TextView.class);
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.weChatMomentTextView, "field 'weChatMomentTextView' and method 'onClick'");
    target.weChatMomentTextView = Utils.castView(view, R.id.weChatMomentTextView, "field 'weChatMomentTextView'", TextView.class);
    weChatMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTextView, "field 'saveTextView' and method 'onClick'");
    target.saveTextView = Utils.castView(view, R.id.saveTextView, "field 'saveTextView'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelTextView, "field 'cancelTextView' and method 'onClick'");
    target.cancelTextView = Utils.castView(view, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // bottomLayout has no click handler, so it is bound like the plain fields.
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of this method, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every field set by the constructor, so the activity keeps no references to views after
    // unbinding.
    target.bookCoverImageView = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.ratingBar = null;
    target.ratingLayout = null;
    target.bookQrImageView = null;
    target.singleBookLayout = null;
    target.bookLayout = null;
    target.trendContentTextView = null;
    target.quoteContentTextView = null;
    target.quoteLayout = null;
    target.trendImagesView = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.saveLayout = null;
    target.weiboTextView = null;
    target.qqTextView = null;
    target.weChatTextView = null;
    target.weChatMomentTextView = null;
    target.saveTextView = null;
    target.cancelTextView = null;
    target.bottomLayout = null;

    // Listeners are removed through the saved views, because the target's button fields were
    // nulled just above. Each anonymous listener holds target, so removing it also drops that
    // reference.
    weiboView.setOnClickListener(null);
    weiboView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    weChatView.setOnClickListener(null);
    weChatView = null;
    weChatMomentView.setOnClickListener(null);
    weChatMomentView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    // Clearing target is what makes a later unbind call fail fast.
    this.target = null;
  }
}
