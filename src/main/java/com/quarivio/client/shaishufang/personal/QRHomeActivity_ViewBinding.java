/*
 * Connects QRHomeActivity's view fields to views looked up by id in a given root view, and sends
 * clicks on the QR image and share button to the activity's onClick. The constructor fails through
 * Utils when a required view is missing or of the wrong type. unbind clears every field and
 * listener it set, then clears the target.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class QRHomeActivity_ViewBinding<T extends QRHomeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listeners after the target's fields have been nulled.
   */
  private View qrCodeView;
  private View shareStudyView;

  @UiThread
  public QRHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.baseInfoTextView = Utils.findRequiredViewAsType(source, R.id.baseInfoTextView, "field 'baseInfoTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.qrCodeImageView, "field 'qrCodeImageView' and method 'onClick'");
    target.qrCodeImageView = Utils.castView(view, R.id.qrCodeImageView, "field 'qrCodeImageView'", ImageView.class);
    qrCodeView = view;
    // The debouncing listener filters rapid repeat taps, so one tap reaches onClick once; onClick
    // then switches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.cartView = Utils.findRequiredViewAsType(source, R.id.cartView, "field 'cartView'", FrameLayout.class);
    target.showFavoriteCheckBox = Utils.findRequiredViewAsType(source, R.id.showFavoriteCheckBox, "field 'showFavoriteCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.shareStudyButton, "field 'shareStudyButton' and method 'onClick'");
    target.shareStudyButton = Utils.castView(view, R.id.shareStudyButton, "field 'shareStudyButton'", Button.class);
    shareStudyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of this method, so a second unbind call throws here instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.baseInfoTextView = null;
    target.qrCodeImageView = null;
    target.recyclerView = null;
    target.cartView = null;
    target.showFavoriteCheckBox = null;
    target.shareStudyButton = null;

    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    shareStudyView.setOnClickListener(null);
    shareStudyView = null;

    this.target = null;
  }
}
