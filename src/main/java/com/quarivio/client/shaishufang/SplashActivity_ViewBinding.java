/*
 * Connects SplashActivity's three ad views to its fields and its onClick handler, and undoes that
 * in unbind. The constructor looks each view up by id as required, casts it into the target field
 * and attaches a debouncing click listener that forwards to target.onClick, which tells the views
 * apart by id. Each view is also kept in a private field so unbind can detach its listener; unbind
 * clears the target fields, then the target itself, and throws when called a second time.
 */
package com.quarivio.client.shaishufang;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  /**
   * Bound activity; set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View adImageClickView;

  private View seeDetailClickView;

  private View timerClickView;

  @UiThread
  public SplashActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method, when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.adImageView, "field 'adImageView' and method 'onClick'");
    target.adImageView = Utils.castView(view, R.id.adImageView, "field 'adImageView'", ImageView.class);
    adImageClickView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.seeDetailTextView, "field 'seeDetailTextView' and method 'onClick'");
    target.seeDetailTextView = Utils.castView(view, R.id.seeDetailTextView, "field 'seeDetailTextView'", TextView.class);
    seeDetailClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.timerTextView, "field 'timerTextView' and method 'onClick'");
    target.timerTextView = Utils.castView(view, R.id.timerTextView, "field 'timerTextView'", TextView.class);
    timerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.adImageView = null;
    target.seeDetailTextView = null;
    target.timerTextView = null;

    adImageClickView.setOnClickListener(null);
    adImageClickView = null;
    seeDetailClickView.setOnClickListener(null);
    seeDetailClickView = null;
    timerClickView.setOnClickListener(null);
    timerClickView = null;

    this.target = null;
  }
}
