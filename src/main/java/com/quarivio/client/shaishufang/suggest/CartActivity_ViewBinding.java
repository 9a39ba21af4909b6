/*
 * Connects the cart screen's views to fields of the target activity and routes taps on the buy
 * text view to the activity's onViewClicked. The constructor looks up each view by id in the given
 * source view, and unbind clears all of them again. unbind must be called once: a second call
 * throws because the target has already been cleared.
 */
package com.quarivio.client.shaishufang.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;
import com.quarivio.client.shaishufang.widget.swipemenulistview.SwipeMenuListView;

/**
 * T may be CartActivity or a subclass; the target reference is kept so that unbind can clear the
 * same fields the constructor filled.
 */
public class CartActivity_ViewBinding<T extends CartActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the buy view itself, apart from the target's field, so unbind can still detach its click
   * listener after that field is set to null.
   */
  private View buyView;

  @UiThread
  public CartActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", SwipeMenuListView.class);
    target.selectAllCheckBox = Utils.findRequiredViewAsType(source, R.id.selectAllCheckBox, "field 'selectAllCheckBox'", CheckBox.class);
    // The view is looked up once and used twice: cast into the typed field, and given the click
    // listener.
    View view = Utils.findRequiredView(source, R.id.buyTextView, "field 'buyTextView' and method 'onViewClicked'");
    target.buyTextView = Utils.castView(view, R.id.buyTextView, "field 'buyTextView'", TextView.class);
    buyView = view;
    // DebouncingOnClickListener drops taps that arrive too close together before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.bottomFunctionLayout2 = Utils.findRequiredViewAsType(source, R.id.bottomFunctionLayout2, "field 'bottomFunctionLayout2'", RelativeLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    target.allBookPriceTextView= Utils.findRequiredViewAsType(source, R.id.allBookPriceTextView, "field 'allBookPriceTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails here instead of touching
    // views a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.listView = null;
    target.selectAllCheckBox = null;
    target.buyTextView = null;
    target.bottomFunctionLayout2 = null;
    target.loadingLayout = null;
    target.allBookPriceTextView=null;

    // The listener is removed before the reference is dropped, so the view no longer points back
    // to the target.
    buyView.setOnClickListener(null);
    buyView = null;

    this.target = null;
  }
}
