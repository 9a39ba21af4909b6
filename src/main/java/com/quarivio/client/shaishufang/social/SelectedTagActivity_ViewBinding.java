/*
 * Finds the tag group and the confirm button inside the source view, stores them on the target,
 * and routes debounced confirm clicks to the target's no-argument onViewClicked. The confirm view
 * is kept so unbind can remove its listener. unbind nulls both fields and the target, and a second
 * call throws IllegalStateException.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.RandomTagGroupView;

public class SelectedTagActivity_ViewBinding<T extends SelectedTagActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the confirm button's listener.
   */
  private View view2131755448;

  @UiThread
  public SelectedTagActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.randomTagGroupView = Utils.findRequiredViewAsType(source, R.id.randomTagGroupView, "field 'randomTagGroupView'", RandomTagGroupView.class);
    // Fails with this description, naming both the field and the method, when no view has the id.
    view = Utils.findRequiredView(source, R.id.confirmTextView, "field 'confirmTextView' and method 'onViewClicked'");
    target.confirmTextView = Utils.castView(view, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
    view2131755448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.randomTagGroupView = null;
    target.confirmTextView = null;

    view2131755448.setOnClickListener(null);
    view2131755448 = null;

    this.target = null;
  }
}
