/*
 * Wires the views of the book-creation layout into BookCreateActivity's fields, routes taps on
 * eight of them to the activity's onClick, and undoes all of it in unbind. The constructor runs on
 * the UI thread with the inflated layout as source. Each required lookup throws if its id is
 * missing or the view has the wrong type, and the quoted text names the field in that error. The
 * eight clickable views are also kept here so unbind can remove their listeners after clearing the
 * activity's fields. unbind may be called only once.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class BookCreateActivity_ViewBinding<T extends BookCreateActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  /**
   * This and the seven view fields below keep each clickable view apart from the target's own
   * field. That way its listener can still be removed after unbind has nulled the target's field.
   */
  private View bookCoverView;

  private View changeCoverView;

  private View logByScanView;

  private View publisherView;

  private View publishTimeView;

  private View categoryView;

  private View boundTypeView;

  private View currencyTypeView;

  @UiThread
  public BookCreateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found as a plain View, cast into the target field,
    // stored in this object, and then given a listener.
    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    view = Utils.findRequiredView(source, R.id.bookCoverImageView, "field 'bookCoverImageView' and method 'onClick'");
    target.bookCoverImageView = Utils.castView(view, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    bookCoverView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable has run on the
    // main thread, so a quick double tap triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes the tapped view itself to the same target.onClick; the view is the
        // only thing that tells the eight sources apart.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.changeCoverTextView, "field 'changeCoverTextView' and method 'onClick'");
    target.changeCoverTextView = Utils.castView(view, R.id.changeCoverTextView, "field 'changeCoverTextView'", TextView.class);
    changeCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handling are found and cast in a single call and are not kept in this
    // object.
    target.bookNameEditText = Utils.findRequiredViewAsType(source, R.id.bookNameEditText, "field 'bookNameEditText'", EditText.class);
    target.bookAuthorEditText = Utils.findRequiredViewAsType(source, R.id.bookAuthorEditText, "field 'bookAuthorEditText'", EditText.class);
    target.bookISBNEditText = Utils.findRequiredViewAsType(source, R.id.bookISBNEditText, "field 'bookISBNEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.logByScanTextView, "field 'logByScanTextView' and method 'onClick'");
    target.logByScanTextView = Utils.castView(view, R.id.logByScanTextView, "field 'logByScanTextView'", TextView.class);
    logByScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookPublisherTextView, "field 'bookPublisherTextView' and method 'onClick'");
    target.bookPublisherTextView = Utils.castView(view, R.id.bookPublisherTextView, "field 'bookPublisherTextView'", TextView.class);
    publisherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookPublishTimeTextView, "field 'bookPublishTimeTextView' and method 'onClick'");
    target.bookPublishTimeTextView = Utils.castView(view, R.id.bookPublishTimeTextView, "field 'bookPublishTimeTextView'", TextView.class);
    publishTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookCategoryTextView, "field 'bookCategoryTextView' and method 'onClick'");
    target.bookCategoryTextView = Utils.castView(view, R.id.bookCategoryTextView, "field 'bookCategoryTextView'", TextView.class);
    categoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bookBoundTypeTextView, "field 'bookBoundTypeTextView' and method 'onClick'");
    target.bookBoundTypeTextView = Utils.castView(view, R.id.bookBoundTypeTextView, "field 'bookBoundTypeTextView'", TextView.class);
    boundTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bookPageSizeEditText = Utils.findRequiredViewAsType(source, R.id.bookPageSizeEditText, "field 'bookPageSizeEditText'", EditText.class);
    target.bookPriceEditText = Utils.findRequiredViewAsType(source, R.id.bookPriceEditText, "field 'bookPriceEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.currencyTypeTextView, "field 'currencyTypeTextView' and method 'onClick'");
    target.currencyTypeTextView = Utils.castView(view, R.id.currencyTypeTextView, "field 'currencyTypeTextView'", TextView.class);
    currencyTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cover overlay, progress bar and hint views are bound only as fields, with no listeners
    // to remove later.
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.hintTextView, "field 'hintTextView'", TextView.class);
    target.hintLayout = Utils.findRequiredViewAsType(source, R.id.hintLayout, "field 'hintLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws IllegalStateException here, before reaching the stored views
    // that the first call already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields drops its references to the layout's views once they are
    // unbound.
    target.customerToolBar = null;
    target.bookCoverImageView = null;
    target.changeCoverTextView = null;
    target.bookNameEditText = null;
    target.bookAuthorEditText = null;
    target.bookISBNEditText = null;
    target.logByScanTextView = null;
    target.bookPublisherTextView = null;
    target.bookPublishTimeTextView = null;
    target.bookCategoryTextView = null;
    target.bookBoundTypeTextView = null;
    target.bookPageSizeEditText = null;
    target.bookPriceEditText = null;
    target.currencyTypeTextView = null;
    target.bookNameOnCoverTextView = null;
    target.progressBar = null;
    target.hintTextView = null;
    target.hintLayout = null;

    // Each listener is detached before its stored view is dropped, so the views stop holding
    // listeners that reference the target.
    bookCoverView.setOnClickListener(null);
    bookCoverView = null;
    changeCoverView.setOnClickListener(null);
    changeCoverView = null;
    logByScanView.setOnClickListener(null);
    logByScanView = null;
    publisherView.setOnClickListener(null);
    publisherView = null;
    publishTimeView.setOnClickListener(null);
    publishTimeView = null;
    categoryView.setOnClickListener(null);
    categoryView = null;
    boundTypeView.setOnClickListener(null);
    boundTypeView = null;
    currencyTypeView.setOnClickListener(null);
    currencyTypeView = null;

    // Cleared last, so the check at the top catches any repeated call.
    this.target = null;
  }
}
