/*
 * Holds one binding for one target. The constructor fills every bound field of the target from
 * source and installs a click forwarder on each clickable row, and unbind undoes both. Row views
 * are also kept in this object's own fields, because unbind nulls the target's fields and still
 * needs those views to detach their listeners. A second call to unbind throws, since target is
 * null after the first.
 */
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
 * Binds the seller rows, the cart row and the toolbar by id; the five rows go to onClick.
 */
public class BookBuyActivity_ViewBinding<T extends BookBuyActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; a null value marks the binding as
   * already released.
   */
  protected T target;

  /**
   * Separate references to the rows that got listeners, so the listeners can still be removed
   * after the target's fields are cleared.
   */
  private View viewAmazonLinearLayout;
  private View viewJdLinearLayout;
  private View viewAddCartLinearLayout;
  private View viewCheckCartLinearLayout;
  private View viewDdLinearLayout;

  @UiThread
  public BookBuyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // type; the quoted text names the field in that error.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.amazonPriceTextView = Utils.findRequiredViewAsType(source, R.id.amazonPriceTextView, "field 'amazonPriceTextView'", TextView.class);
    // Clickable rows are first found as plain views, so the same view can be cast into the field
    // and also given a listener.
    view = Utils.findRequiredView(source, R.id.amazonLinearLayout, "field 'amazonLinearLayout' and method 'onClick'");
    target.amazonLinearLayout = Utils.castView(view, R.id.amazonLinearLayout, "field 'amazonLinearLayout'", LinearLayout.class);
    viewAmazonLinearLayout = view;
    // The debouncing listener ignores repeat clicks until the main thread posts its reset, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.jdPriceTextView = Utils.findRequiredViewAsType(source, R.id.jdPriceTextView, "field 'jdPriceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.jdLinearLayout, "field 'jdLinearLayout' and method 'onClick'");
    target.jdLinearLayout = Utils.castView(view, R.id.jdLinearLayout, "field 'jdLinearLayout'", LinearLayout.class);
    viewJdLinearLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.addCartImageView = Utils.findRequiredViewAsType(source, R.id.addCartImageView, "field 'addCartImageView'", ImageView.class);
    target.addCartTextView = Utils.findRequiredViewAsType(source, R.id.addCartTextView, "field 'addCartTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addCartLinearLayout, "field 'addCartLinearLayout' and method 'onClick'");
    target.addCartLinearLayout = Utils.castView(view, R.id.addCartLinearLayout, "field 'addCartLinearLayout'", LinearLayout.class);
    viewAddCartLinearLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkCartLinearLayout, "field 'checkCartLinearLayout' and method 'onClick'");
    target.checkCartLinearLayout = Utils.castView(view, R.id.checkCartLinearLayout, "field 'checkCartLinearLayout'", LinearLayout.class);
    viewCheckCartLinearLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ddPriceTextView = Utils.findRequiredViewAsType(source, R.id.ddPriceTextView, "field 'ddPriceTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ddLinearLayout, "field 'ddLinearLayout' and method 'onClick'");
    target.ddLinearLayout = Utils.castView(view, R.id.ddLinearLayout, "field 'ddLinearLayout'", LinearLayout.class);
    viewDdLinearLayout = view;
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
    // Guards against a repeated unbind, which would otherwise dereference listeners already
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

    // The listeners are removed through the saved row references, because the target's fields were
    // already set to null above.
    viewAmazonLinearLayout.setOnClickListener(null);
    viewAmazonLinearLayout = null;
    viewJdLinearLayout.setOnClickListener(null);
    viewJdLinearLayout = null;
    viewAddCartLinearLayout.setOnClickListener(null);
    viewAddCartLinearLayout = null;
    viewCheckCartLinearLayout.setOnClickListener(null);
    viewCheckCartLinearLayout = null;
    viewDdLinearLayout.setOnClickListener(null);
    viewDdLinearLayout = null;

    // Clearing target last lets the null check at the top catch a repeated call.
    this.target = null;
  }
}
