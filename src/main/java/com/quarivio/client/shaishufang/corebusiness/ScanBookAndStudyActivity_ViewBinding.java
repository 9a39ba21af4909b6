/*
 * Wires the scan-and-study activity's views and click handling. The constructor looks up the frame
 * layout and the back and flash image views in the source view and stores them in the target's
 * fields. Clicks on both images go to the target's onClick through a debouncing listener. The
 * views that carry listeners are kept here so unbind can detach them, clear the target's fields
 * and drop the target. A second unbind throws.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ScanBookAndStudyActivity_ViewBinding<T extends ScanBookAndStudyActivity> implements Unbinder {
  protected T target;

  private View backImageClickView;

  private View flashImageClickView;

  @UiThread
  public ScanBookAndStudyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    // findRequiredView fails with the given description if the id is not in the layout; the same
    // view serves as both field and click source.
    view = Utils.findRequiredView(source, R.id.backImageView, "field 'backImageView' and method 'onClick'");
    target.backImageView = Utils.castView(view, R.id.backImageView, "field 'backImageView'", ImageView.class);
    backImageClickView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.flashImageView, "field 'flashImageView' and method 'onClick'");
    target.flashImageView = Utils.castView(view, R.id.flashImageView, "field 'flashImageView'", ImageView.class);
    flashImageClickView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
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
    // A null target means unbind already ran, so repeat calls fail fast instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayout = null;
    target.backImageView = null;
    target.flashImageView = null;

    backImageClickView.setOnClickListener(null);
    backImageClickView = null;
    flashImageClickView.setOnClickListener(null);
    flashImageClickView = null;

    this.target = null;
  }
}
