/*
 * Connects TrendDetailActivity's view fields to the views of its layout, and routes send-button
 * clicks to the activity's onClick through a DebouncingOnClickListener. The constructor looks up
 * each view by id and fails if one is missing or has the wrong type. unbind reverses this: it
 * nulls every field, detaches the click listener and forgets the target.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class TrendDetailActivity_ViewBinding<T extends TrendDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the activity's field so unbind can still detach the listener after that field
   * is set to null.
   */
  private View sendCommentButtonView;

  @UiThread
  public TrendDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.commentInputEditText = Utils.findRequiredViewAsType(source, R.id.commentInputEditText, "field 'commentInputEditText'", EditText.class);
    target.likeCheckBox = Utils.findRequiredViewAsType(source, R.id.likeCheckBox, "field 'likeCheckBox'", CheckBox.class);
    // The send button is first found as a plain View, so the same reference can get the click
    // listener and be cast into the field.
    view = Utils.findRequiredView(source, R.id.sendCommentButton, "field 'sendCommentButton' and method 'onClick'");
    target.sendCommentButton = Utils.castView(view, R.id.sendCommentButton, "field 'sendCommentButton'", Button.class);
    sendCommentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.editTipImageView = Utils.findRequiredViewAsType(source, R.id.editTipImageView, "field 'editTipImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run; a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;
    target.loadingLayout = null;
    target.commentInputEditText = null;
    target.likeCheckBox = null;
    target.sendCommentButton = null;
    target.bottomLayout = null;
    target.editTipImageView = null;

    // Removing the listener drops the button's hold on the anonymous listener, which references
    // the activity.
    sendCommentButtonView.setOnClickListener(null);
    sendCommentButtonView = null;

    this.target = null;
  }
}
