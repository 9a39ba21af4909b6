/*
 * ButterKnife binding for CustomerToolBar: the constructor finds each of the seven child views in
 * source by id and assigns it to the matching package-visible field of target, and unbind sets
 * those fields back to null. CustomerToolBar.onFinishInflate reaches this class through
 * ButterKnife.bind.
 */
package com.quarivio.client.shaishufang.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class CustomerToolBar_ViewBinding<T extends CustomerToolBar> implements Unbinder {
  protected T target;

  @UiThread
  public CustomerToolBar_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.toolbarRoot = Utils.findRequiredViewAsType(source, R.id.toolbarRoot, "field 'toolbarRoot'", RelativeLayout.class);
    target.toolbarLeftImageView = Utils.findRequiredViewAsType(source, R.id.toolbarLeftImageView, "field 'toolbarLeftImageView'", ImageView.class);
    target.toolbarTitleTextView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTextView, "field 'toolbarTitleTextView'", TextView.class);
    target.toolbarRightImageView1 = Utils.findRequiredViewAsType(source, R.id.toolbarRightImageView1, "field 'toolbarRightImageView1'", ImageView.class);
    target.toolbarRightImageView2 = Utils.findRequiredViewAsType(source, R.id.toolbarRightImageView2, "field 'toolbarRightImageView2'", ImageView.class);
    target.toolbarRightTextView = Utils.findRequiredViewAsType(source, R.id.toolbarRightTextView, "field 'toolbarRightTextView'", TextView.class);
    // The divider is bound as a plain View, so no type check applies to it.
    target.toolbarDivider = Utils.findRequiredView(source, R.id.toolbarDivider, "field 'toolbarDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbarRoot = null;
    target.toolbarLeftImageView = null;
    target.toolbarTitleTextView = null;
    target.toolbarRightImageView1 = null;
    target.toolbarRightImageView2 = null;
    target.toolbarRightTextView = null;
    target.toolbarDivider = null;

    // Clearing the reference marks this binding as used, which the check above relies on.
    this.target = null;
  }
}
