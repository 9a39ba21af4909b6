/*
 * Connects NotInterestedActivity's four view fields to the views with matching ids inside the
 * given source view; Utils reports a missing view or a view of the wrong type with the quoted
 * description. The confirm button and the root layout each get a debouncing click listener that
 * forwards to onViewClicked, and both views are kept so unbind can detach those listeners. unbind
 * nulls every field, listener and the target, and throws if it is called a second time.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.RandomTagGroupView;

public class NotInterestedActivity_ViewBinding<T extends NotInterestedActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the confirm button's click listener.
   */
  private View view2131755448;

  /**
   * Held only so unbind can remove the root layout's click listener.
   */
  private View view2131755320;

  @UiThread
  public NotInterestedActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.randomTagGroupView = Utils.findRequiredViewAsType(source, R.id.randomTagGroupView, "field 'randomTagGroupView'", RandomTagGroupView.class);
    view = Utils.findRequiredView(source, R.id.confirmTextView, "field 'confirmTextView' and method 'onViewClicked'");
    target.confirmTextView = Utils.castView(view, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
    view2131755448 = view;
    // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap on
    // confirm does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.popupLayoutView = Utils.findRequiredViewAsType(source, R.id.popupLayoutView, "field 'popupLayoutView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rootView, "field 'rootView' and method 'onViewClicked'");
    target.rootView = Utils.castView(view, R.id.rootView, "field 'rootView'", LinearLayout.class);
    view2131755320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.randomTagGroupView = null;
    target.confirmTextView = null;
    target.popupLayoutView = null;
    target.rootView = null;

    view2131755448.setOnClickListener(null);
    view2131755448 = null;
    view2131755320.setOnClickListener(null);
    view2131755320 = null;

    this.target = null;
  }
}
