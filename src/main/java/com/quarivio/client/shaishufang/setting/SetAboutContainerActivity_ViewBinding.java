/*
 * Binds SetAboutContainerActivity's views by id and wires its two clickable rows to the activity's
 * onClick; unbind undoes both. The constructor also keeps its own references to the two row views.
 * unbind needs them to remove the click listeners after the activity's fields have been set to
 * null.
 */
package com.quarivio.client.shaishufang.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class SetAboutContainerActivity_ViewBinding<T extends SetAboutContainerActivity> implements Unbinder {
  protected T target;

  private View versionLogLayoutView;

  private View userAgreementLayoutView;

  @UiThread
  public SetAboutContainerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.versionNameTextView = Utils.findRequiredViewAsType(source, R.id.versionNameTextView, "field 'versionNameTextView'", TextView.class);
    // The description names both the field and the method because this view serves both.
    // findRequiredView checks that the view is present, and castView then checks its type.
    view = Utils.findRequiredView(source, R.id.versionLogLayout, "field 'versionLogLayout' and method 'onClick'");
    target.versionLogLayout = Utils.castView(view, R.id.versionLogLayout, "field 'versionLogLayout'", LinearLayout.class);
    versionLogLayoutView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it
    // after the previous one. A quick double tap therefore starts just one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.userAgreementLayout, "field 'userAgreementLayout' and method 'onClick'");
    target.userAgreementLayout = Utils.castView(view, R.id.userAgreementLayout, "field 'userAgreementLayout'", LinearLayout.class);
    userAgreementLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared once only; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.versionNameTextView = null;
    target.versionLogLayout = null;
    target.userAgreementLayout = null;

    // Removing the listeners drops the anonymous listener objects, which hold target, so the row
    // views no longer keep the activity reachable.
    versionLogLayoutView.setOnClickListener(null);
    versionLogLayoutView = null;
    userAgreementLayoutView.setOnClickListener(null);
    userAgreementLayoutView = null;

    this.target = null;
  }
}
