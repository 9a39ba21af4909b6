package com.quarivio.client.shaishufang.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

/**
 * Binds each annotated view of BookBuyActivity and routes the five clickable rows to
 * target.onClick.
 */
public class BookBuyActivity_ViewBinding<T extends BookBuyActivity> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here so unbind can detach their listeners.
   */
  private View amazonLayoutView;

  private View jdLayoutView;

  private View addCartLayoutView;

  private View checkCartLayoutView;

  private View ddLayoutView;

  @UiThread
  public BookBuyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if an id is missing from the layout, so a layout change
    // without these ids crashes when bound.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.amazonPriceTextView = Utils.findRequiredViewAsType(source, R.id.amazonPriceTextView, "field 'amazonPriceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.amazonLinearLayout, "field 'amazonLinearLayout' and method 'onClick'");
    target.amazonLinearLayout = Utils.castView(view, R.id.amazonLinearLayout, "field 'amazonLinearLayout'", LinearLayout.class);
    amazonLayoutView = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, which prevents
    // double add or delete requests from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.jdPriceTextView = Utils.findRequiredViewAsType(source, R.id.jdPriceTextView, "field 'jdPriceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.jdLinearLayout, "field 'jdLinearLayout' and method 'onClick'");
    target.jdLinearLayout = Utils.castView(view, R.id.jdLinearLayout, "field 'jdLinearLayout'", LinearLayout.class);
    jdLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.addCartImageView = Utils.findRequiredViewAsType(source, R.id.addCartImageView, "field 'addCartImageView'", ImageView.class);
    target.addCartTextView = Utils.findRequiredViewAsType(source, R.id.addCartTextView, "field 'addCartTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addCartLinearLayout, "field 'addCartLinearLayout' and method 'onClick'");
    target.addCartLinearLayout = Utils.castView(view, R.id.addCartLinearLayout, "field 'addCartLinearLayout'", LinearLayout.class);
    addCartLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkCartLinearLayout, "field 'checkCartLinearLayout' and method 'onClick'");
    target.checkCartLinearLayout = Utils.castView(view, R.id.checkCartLinearLayout, "field 'checkCartLinearLayout'", LinearLayout.class);
    checkCartLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.ddPriceTextView = Utils.findRequiredViewAsType(source, R.id.ddPriceTextView, "field 'ddPriceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ddLinearLayout, "field 'ddLinearLayout' and method 'onClick'");
    target.ddLinearLayout = Utils.castView(view, R.id.ddLinearLayout, "field 'ddLinearLayout'", LinearLayout.class);
    ddLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind may be called only once; a second call throws because target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.amazonPriceTextView = null;
    target.amazonLinearLayout = null;
    target.jdPriceTextView = null;
    target.jdLinearLayout = null;
    target.addCartImageView = null;
    target.addCartTextView = null;
    target.addCartLinearLayout = null;
    target.checkCartLinearLayout = null;
    target.ddPriceTextView = null;
    target.ddLinearLayout = null;

    // Listeners are removed before the references are dropped, so no view keeps pointing at the
    // activity through its anonymous listener.
    amazonLayoutView.setOnClickListener(null);
    amazonLayoutView = null;
    jdLayoutView.setOnClickListener(null);
    jdLayoutView = null;
    addCartLayoutView.setOnClickListener(null);
    addCartLayoutView = null;
    checkCartLayoutView.setOnClickListener(null);
    checkCartLayoutView = null;
    ddLayoutView.setOnClickListener(null);
    ddLayoutView = null;

    // Clearing target last is what makes the guard above detect a repeated unbind.
    this.target = null;
  }
}
