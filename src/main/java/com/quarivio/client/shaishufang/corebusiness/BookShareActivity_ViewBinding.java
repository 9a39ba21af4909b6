/*
 * Binds a BookShareActivity's view fields to views in the given layout and routes clicks on six
 * text views to the activity's onClick. unbind then reverses this work. The constructor looks up
 * each view by id, fails if a required view is missing or has the wrong type, and writes it into
 * the target's field. For the six clickable views it also keeps its own reference, so that unbind
 * can detach their listeners after the target's fields are cleared. unbind may run only once,
 * after construction, because it clears target at the end and a second call throws.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookShareActivity_ViewBinding<T extends BookShareActivity> implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards, which is how unbind detects that it
   * was already called.
   */
  protected T target;

  /**
   * The weibo view and the five fields below it are this binding's own copies of the clickable
   * views, needed because unbind nulls the target's fields before it removes the listeners.
   */
  private View weiboView;

  private View qqView;

  private View weChatView;

  private View weChatMomentView;

  private View saveView;

  private View cancelView;

  @UiThread
  public BookShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused as a scratch variable for each clickable view, so the same found view is both cast
    // into the target field and given a listener.
    View view;
    target.headBgView = Utils.findRequiredView(source, R.id.headBgView, "field 'headBgView'");
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.bookCoverFrameLayout = Utils.findRequiredViewAsType(source, R.id.bookCoverFrameLayout, "field 'bookCoverFrameLayout'", FrameLayout.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookScoreTextView = Utils.findRequiredViewAsType(source, R.id.bookScoreTextView, "field 'bookScoreTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.bookDescTextView = Utils.findRequiredViewAsType(source, R.id.bookDescTextView, "field 'bookDescTextView'", TextView.class);
    target.qrCodeImageView = Utils.findRequiredViewAsType(source, R.id.qrCodeImageView, "field 'qrCodeImageView'", ImageView.class);
    target.saveLayout = Utils.findRequiredViewAsType(source, R.id.saveLayout, "field 'saveLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    // The description names both the field and the onClick method, so a missing view produces an
    // error that points at both bindings.
    view = Utils.findRequiredView(source, R.id.weiboTextView, "field 'weiboTextView' and method 'onClick'");
    target.weiboTextView = Utils.castView(view, R.id.weiboTextView, "field 'weiboTextView'", TextView.class);
    weiboView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // has been handled, so a quick double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six listeners call the same target.onClick, so the activity must tell the share
        // targets apart by the id of v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qqTextView, "field 'qqTextView' and method 'onClick'");
    target.qqTextView = Utils.castView(view, R.id.qqTextView, "field 'qqTextView'", TextView.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.weChatTextView, "field 'weChatTextView' and method 'onClick'");
    target.weChatTextView = Utils.castView(view, R.id.weChatTextView, "field 'weChatTextView'", TextView.class);
    weChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.weChatMomentTextView, "field 'weChatMomentTextView' and method 'onClick'");
    target.weChatMomentTextView = Utils.castView(view, R.id.weChatMomentTextView, "field 'weChatMomentTextView'", TextView.class);
    weChatMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTextView, "field 'saveTextView' and method 'onClick'");
    target.saveTextView = Utils.castView(view, R.id.saveTextView, "field 'saveTextView'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelTextView, "field 'cancelTextView' and method 'onClick'");
    target.cancelTextView = Utils.castView(view, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, which would otherwise hit null view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBgView = null;
    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookCoverFrameLayout = null;
    target.bookNameTextView = null;
    target.bookScoreTextView = null;
    target.bookAuthorTextView = null;
    target.ratingBar = null;
    target.bookDescTextView = null;
    target.qrCodeImageView = null;
    target.saveLayout = null;
    target.scrollView = null;
    target.weiboTextView = null;
    target.qqTextView = null;
    target.weChatTextView = null;
    target.weChatMomentTextView = null;
    target.saveTextView = null;
    target.cancelTextView = null;
    target.bottomLayout = null;

    // Listeners are removed before the references are dropped, because the views may outlive this
    // binding and would otherwise keep calling into the activity.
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

    // Clearing target last marks this binding as spent for the guard above.
    this.target = null;
  }
}
