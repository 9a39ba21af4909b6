/*
 * Connects a BookPostShareActivity to its inflated layout. The constructor looks up fourteen views
 * under source by id and stores them in the activity's fields. Clicks on six of the text views all
 * go to the activity's single onClick(View), which must tell them apart by view id. Those six
 * views are also kept in this object so unbind can remove their listeners. unbind clears the
 * activity's fields, the listeners and the target, and may run only once per binding.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookPostShareActivity_ViewBinding<T extends BookPostShareActivity> implements Unbinder {
  /**
   * Set to null at the end of unbind; a null target is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Each of the six private View fields holds one clicked view only so unbind can detach its
   * listener after the activity's fields are cleared.
   */
  private View weiboView;

  private View qqView;

  private View weChatView;

  private View weChatMomentView;

  private View saveView;

  private View cancelView;

  /**
   * Must run on the UI thread after the layout has been inflated under source. A missing id makes
   * findRequiredView throw with the quoted field description, and a view of the wrong class makes
   * the cast throw.
   */
  @UiThread
  public BookPostShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.checkedTextView = Utils.findRequiredViewAsType(source, R.id.checkedTextView, "field 'checkedTextView'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
    // One lookup serves both the field and the click handler, so the same view instance is stored
    // in the activity, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.weiboTextView, "field 'weiboTextView' and method 'onClick'");
    target.weiboTextView = Utils.castView(view, R.id.weiboTextView, "field 'weiboTextView'", TextView.class);
    weiboView = view;
    // DebouncingOnClickListener drops clicks that arrive before its reset runs on the main thread,
    // so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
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
    // These two layouts are bound as fields only, with no click handling.
    target.saveLayout = Utils.findRequiredViewAsType(source, R.id.saveLayout, "field 'saveLayout'", LinearLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here because the first call nulls target as its last step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.titleTextView = null;
    target.checkedTextView = null;
    target.contentLayout = null;
    target.weiboTextView = null;
    target.qqTextView = null;
    target.weChatTextView = null;
    target.weChatMomentTextView = null;
    target.saveTextView = null;
    target.cancelTextView = null;
    target.saveLayout = null;
    target.bottomLayout = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // listeners that point back at the activity.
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

    this.target = null;
  }
}
