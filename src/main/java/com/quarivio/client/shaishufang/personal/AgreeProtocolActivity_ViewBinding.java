/*
 * Finds AgreeProtocolActivity's three views by id under the given root, stores them in its fields,
 * and sends clicks on each to its single onClick. Each lookup is required, so a layout missing one
 * of these ids fails at bind time. unbind clears the fields and removes the listeners in one pass;
 * target must still be set, so a second call throws.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class AgreeProtocolActivity_ViewBinding<T extends AgreeProtocolActivity> implements Unbinder {
  protected T target;

  /**
   * The three view fields are kept here so unbind can detach their listeners.
   */
  private View toAgreementView;

  private View logoutView;

  private View confirmView;

  @UiThread
  public AgreeProtocolActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toAgreementTextView, "field 'toAgreementTextView' and method 'onClick'");
    target.toAgreementTextView = Utils.castView(view, R.id.toAgreementTextView, "field 'toAgreementTextView'", TextView.class);
    toAgreementView = view;
    // Debouncing drops rapid repeat taps, so confirm does not start two requests from one double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.logoutTextView, "field 'logoutTextView' and method 'onClick'");
    target.logoutTextView = Utils.castView(view, R.id.logoutTextView, "field 'logoutTextView'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toAgreementTextView = null;
    target.logoutTextView = null;
    target.confirmButton = null;

    // Listeners are removed so the views stop referencing the activity through the anonymous
    // classes.
    toAgreementView.setOnClickListener(null);
    toAgreementView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;

    this.target = null;
  }
}
