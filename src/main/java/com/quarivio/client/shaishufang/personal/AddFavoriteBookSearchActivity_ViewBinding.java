/*
 * Connects AddFavoriteBookSearchActivity's view fields to views found by id under the given root,
 * and sends clicks on the undo and add layouts to its onClick. Each lookup is required, so a
 * layout missing one of these ids fails here at bind time rather than leaving a null field for the
 * activity. The two clickable views are kept in this object so unbind can remove their listeners
 * after clearing the target's fields; after that the binder cannot be used again.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerSearchTitle;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class AddFavoriteBookSearchActivity_ViewBinding<T extends AddFavoriteBookSearchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener; the target's field is nulled before that happens.
   */
  private View undoSelectLayoutView;

  private View addToFavoriteLayoutView;

  @UiThread
  public AddFavoriteBookSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerSearchTitle = Utils.findRequiredViewAsType(source, R.id.customerSearchTitle, "field 'customerSearchTitle'", CustomerSearchTitle.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click handler, so the message names both.
    view = Utils.findRequiredView(source, R.id.undoSelectLayout, "field 'undoSelectLayout' and method 'onClick'");
    target.undoSelectLayout = Utils.castView(view, R.id.undoSelectLayout, "field 'undoSelectLayout'", LinearLayout.class);
    undoSelectLayoutView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on the add layout
    // does not send two add requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addToFavoriteLayout, "field 'addToFavoriteLayout' and method 'onClick'");
    target.addToFavoriteLayout = Utils.castView(view, R.id.addToFavoriteLayout, "field 'addToFavoriteLayout'", LinearLayout.class);
    addToFavoriteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.historyLinearLayout = Utils.findRequiredViewAsType(source, R.id.historyLinearLayout, "field 'historyLinearLayout'", LinearLayout.class);
    target.historyFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.historyFlexboxLayout, "field 'historyFlexboxLayout'", FlexboxLayout.class);
    target.clearhistoryImageView = Utils.findRequiredViewAsType(source, R.id.clearhistoryImageView, "field 'clearhistoryImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerSearchTitle = null;
    target.recyclerView = null;
    target.undoSelectLayout = null;
    target.addToFavoriteLayout = null;
    target.loadingLayout = null;
    target.historyLinearLayout = null;
    target.historyFlexboxLayout = null;
    target.clearhistoryImageView = null;

    // Removing the listeners stops the views from holding anonymous classes that reference the
    // activity.
    undoSelectLayoutView.setOnClickListener(null);
    undoSelectLayoutView = null;
    addToFavoriteLayoutView.setOnClickListener(null);
    addToFavoriteLayoutView = null;

    this.target = null;
  }
}
