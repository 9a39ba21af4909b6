/*
 * Binds the views of a BookPostDetailActivity layout to the activity's fields and routes
 * send-button clicks to the activity's onClick. The constructor looks up each view by id and fails
 * at once if a view is missing or has the wrong type. unbind undoes this by clearing the fields
 * and the click listener, and it may be called only once.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class BookPostDetailActivity_ViewBinding<T extends BookPostDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener it set on this view.
   */
  private View sendCommentView;

  @UiThread
  public BookPostDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.commentInputEditText = Utils.findRequiredViewAsType(source, R.id.commentInputEditText, "field 'commentInputEditText'", EditText.class);
    target.likeCheckBox = Utils.findRequiredViewAsType(source, R.id.likeCheckBox, "field 'likeCheckBox'", CheckBox.class);
    View view;
    // One lookup serves both the field and the click listener. The cast is done separately so that
    // a wrong view type is reported against the field's description.
    view = Utils.findRequiredView(source, R.id.sendCommentButton, "field 'sendCommentButton' and method 'onClick'");
    target.sendCommentButton = Utils.castView(view, R.id.sendCommentButton, "field 'sendCommentButton'", Button.class);
    sendCommentView = view;
    // ButterKnife's debouncing listener filters out rapid repeat clicks before it forwards a click
    // to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;
    target.commentInputEditText = null;
    target.likeCheckBox = null;
    target.sendCommentButton = null;
    target.bottomLayout = null;

    // Removes the anonymous listener, which holds a reference to the activity, before the view
    // reference is dropped.
    sendCommentView.setOnClickListener(null);
    sendCommentView = null;

    this.target = null;
  }
}
