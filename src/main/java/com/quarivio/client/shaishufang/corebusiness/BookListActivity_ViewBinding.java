/*
 * Binds the views of a book-list layout onto a BookListActivity and wires six of them to its
 * single onClick handler. The constructor looks each view up by id in the given root and assigns
 * it to the target's field. For each clickable layout it also keeps a private reference and
 * attaches a debouncing listener that forwards the view to target.onClick, which must tell the
 * views apart by id. unbind reverses this: it nulls the target's fields, detaches the six
 * listeners and drops the target, so it can succeed only once per binding.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class BookListActivity_ViewBinding<T extends BookListActivity> implements Unbinder {
  /**
   * The bound activity; set in the constructor and nulled by unbind, which treats null here as the
   * already-unbound marker.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view; the same holds for the five
   * view fields below.
   */
  private View deleteBookView;

  private View addTagView;

  private View changeReadingStatusView;

  private View addCartView;

  private View addPrivateView;

  private View deletePrivateView;

  @UiThread
  public BookListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    view = Utils.findRequiredView(source, R.id.deleteBookLayout, "field 'deleteBookLayout' and method 'onClick'");
    target.deleteBookLayout = Utils.castView(view, R.id.deleteBookLayout, "field 'deleteBookLayout'", LinearLayout.class);
    deleteBookView = view;
    // The debouncing listener drops rapid repeat clicks before handing the view to the activity;
    // every clickable layout here goes to the same onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addTagLayout, "field 'addTagLayout' and method 'onClick'");
    target.addTagLayout = Utils.castView(view, R.id.addTagLayout, "field 'addTagLayout'", LinearLayout.class);
    addTagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeReadingStatusLayout, "field 'changeReadingStatusLayout' and method 'onClick'");
    target.changeReadingStatusLayout = Utils.castView(view, R.id.changeReadingStatusLayout, "field 'changeReadingStatusLayout'", LinearLayout.class);
    changeReadingStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound without a click handler need no private reference, since unbind only has to
    // clear the target's field.
    target.bottomFunctionLayout = Utils.findRequiredViewAsType(source, R.id.bottomFunctionLayout, "field 'bottomFunctionLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.addCartLayout, "field 'addCartLayout' and method 'onClick'");
    target.addCartLayout = Utils.castView(view, R.id.addCartLayout, "field 'addCartLayout'", LinearLayout.class);
    addCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.hintTextView, "field 'hintTextView'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
    view = Utils.findRequiredView(source, R.id.addPrivateLayout, "field 'addPrivateLayout' and method 'onClick'");
    target.addPrivateLayout = Utils.castView(view, R.id.addPrivateLayout, "field 'addPrivateLayout'", LinearLayout.class);
    addPrivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.deletePrivateLayout, "field 'deletePrivateLayout' and method 'onClick'");
    target.deletePrivateLayout = Utils.castView(view, R.id.deletePrivateLayout, "field 'deletePrivateLayout'", LinearLayout.class);
    deletePrivateView = view;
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
    // A second unbind fails here rather than reaching the already-nulled view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.customerToolBar = null;
    target.deleteBookLayout = null;
    target.addTagLayout = null;
    target.changeReadingStatusLayout = null;
    target.bottomFunctionLayout = null;
    target.recyclerView = null;
    target.addCartLayout = null;
    target.hintTextView = null;
    target.loadingLayout = null;
    target.addPrivateLayout = null;
    target.deletePrivateLayout = null;

    // Removing the listeners stops these views from holding the anonymous listeners, which capture
    // the target activity.
    deleteBookView.setOnClickListener(null);
    deleteBookView = null;
    addTagView.setOnClickListener(null);
    addTagView = null;
    changeReadingStatusView.setOnClickListener(null);
    changeReadingStatusView = null;
    addCartView.setOnClickListener(null);
    addCartView = null;
    addPrivateView.setOnClickListener(null);
    addPrivateView = null;
    deletePrivateView.setOnClickListener(null);
    deletePrivateView = null;

    // Cleared last so the null check above rejects any further unbind call.
    this.target = null;
  }
}
