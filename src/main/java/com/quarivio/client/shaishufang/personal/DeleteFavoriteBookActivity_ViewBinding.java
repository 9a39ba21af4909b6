/*
 * Assigns the toolbar, grid and delete layout of DeleteFavoriteBookActivity from the source view.
 * It forwards clicks on the delete layout to the activity's no-argument onClick through a
 * DebouncingOnClickListener. unbind reverses this: it nulls the three fields, removes the listener
 * from the stored layout view and clears the target. Calling it again throws
 * IllegalStateException.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class DeleteFavoriteBookActivity_ViewBinding<T extends DeleteFavoriteBookActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener after the target's field is cleared.
   */
  private View deleteFavoriteLayoutView;

  @UiThread
  public DeleteFavoriteBookActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.deleteFavoriteLayout, "field 'deleteFavoriteLayout' and method 'onClick'");
    target.deleteFavoriteLayout = Utils.castView(view, R.id.deleteFavoriteLayout, "field 'deleteFavoriteLayout'", LinearLayout.class);
    deleteFavoriteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The activity's handler takes no view argument, so the clicked view is not passed on.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Target is nulled at the end of unbind, so this check rejects a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.recyclerView = null;
    target.deleteFavoriteLayout = null;

    deleteFavoriteLayoutView.setOnClickListener(null);
    deleteFavoriteLayoutView = null;

    this.target = null;
  }
}
