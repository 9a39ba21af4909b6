/*
 * Connects OcrResultActivity's annotated fields and click handler to views found in the given
 * source. The constructor looks up each view by id, casts it to the field's type and stores it on
 * the target. The two clickable views get listeners that forward to onViewClicked, and they are
 * also kept here so unbind can detach them. unbind may run only once: it nulls the fields, removes
 * both listeners and clears target, and a second call throws.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.NullMenuEditText;

public class OcrResultActivity_ViewBinding<T extends OcrResultActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove this view's listener after the target's field has been nulled.
   */
  private View continueScanView;

  private View nextStepView;

  @UiThread
  public OcrResultActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted field description if the id is missing or the view has a different
    // type.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.inputNumTextView = Utils.findRequiredViewAsType(source, R.id.inputNumTextView, "field 'inputNumTextView'", TextView.class);
    target.quoteEditText = Utils.findRequiredViewAsType(source, R.id.quoteEditText, "field 'quoteEditText'", NullMenuEditText.class);
    // One lookup serves both the field and the click binding, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.continueScanTextView, "field 'continueScanTextView' and method 'onViewClicked'");
    target.continueScanTextView = Utils.castView(view, R.id.continueScanTextView, "field 'continueScanTextView'", TextView.class);
    continueScanView = view;
    // The debouncing listener ignores repeated clicks in quick succession, so one tap does not
    // start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStepTextView, "field 'nextStepTextView' and method 'onViewClicked'");
    target.nextStepTextView = Utils.castView(view, R.id.nextStepTextView, "field 'nextStepTextView'", TextView.class);
    nextStepView = view;
    // Same dispatch as above; onViewClicked tells the two views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.bottomFunctionLayout = Utils.findRequiredViewAsType(source, R.id.bottomFunctionLayout, "field 'bottomFunctionLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.inputNumTextView = null;
    target.quoteEditText = null;
    target.continueScanTextView = null;
    target.nextStepTextView = null;
    target.bottomFunctionLayout = null;

    // Each listener holds the target through its anonymous class, so removing it drops that
    // reference.
    continueScanView.setOnClickListener(null);
    continueScanView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;

    // Cleared last, so any later call hits the guard above.
    this.target = null;
  }
}
