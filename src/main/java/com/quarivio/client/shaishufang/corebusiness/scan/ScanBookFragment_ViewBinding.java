/*
 * Binds the scan fragment's layout views into its fields and routes clicks on four of them to the
 * fragment's single onClick(View) handler. The constructor looks up each view by id in the given
 * root view, casts it and stores it in the target. For the clickable views it also keeps the raw
 * view and sets a click listener on it. unbind() reverses all of this and may run only once per
 * binding: it nulls every target field, removes the four listeners and drops the target.
 */
package com.quarivio.client.shaishufang.corebusiness.scan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * T lets a subclass of ScanBookFragment be bound through the same class; the target is held until
 * unbind() clears it.
 */
public class ScanBookFragment_ViewBinding<T extends ScanBookFragment> implements Unbinder {
  protected T target;

  /**
   * This field and the three below keep the clickable views themselves, so unbind() can still
   * remove their listeners after the target's fields are nulled.
   */
  private View scanBookView;

  private View addBooksView;

  private View uploadView;

  private View createNewBooksView;

  @UiThread
  public ScanBookFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The descriptive string names the field in the exception ButterKnife raises when the id is
    // absent from the layout or the view has the wrong type.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'frameLayout'", FrameLayout.class);
    target.identifiedNumTextView = Utils.findRequiredViewAsType(source, R.id.identifiedNumTextView, "field 'identifiedNumTextView'", TextView.class);
    target.unIdentifiedNumTextView = Utils.findRequiredViewAsType(source, R.id.unIdentifiedNumTextView, "field 'unIdentifiedNumTextView'", TextView.class);
    // Clickable views are found first and cast second, so the untyped view can be kept in
    // uploadView and given a listener; the same steps repeat below for the three radio buttons.
    view = Utils.findRequiredView(source, R.id.btnUploadTextView, "field 'btnUploadTextView' and method 'onClick'");
    target.btnUploadTextView = Utils.castView(view, R.id.btnUploadTextView, "field 'btnUploadTextView'", TextView.class);
    uploadView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, and every bound view calls the same
    // target.onClick(p0), so the fragment must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.resultSumRelativeLayout = Utils.findRequiredViewAsType(source, R.id.resultSumRelativeLayout, "field 'resultSumRelativeLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.scanBookRadioButton, "field 'scanBookRadioButton' and method 'onClick'");
    target.scanBookRadioButton = Utils.castView(view, R.id.scanBookRadioButton, "field 'scanBookRadioButton'", RadioButton.class);
    scanBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addBooksRadioButton, "field 'addBooksRadioButton' and method 'onClick'");
    target.addBooksRadioButton = Utils.castView(view, R.id.addBooksRadioButton, "field 'addBooksRadioButton'", RadioButton.class);
    addBooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.createNewBooksRadioButton, "field 'createNewBooksRadioButton' and method 'onClick'");
    target.createNewBooksRadioButton = Utils.castView(view, R.id.createNewBooksRadioButton, "field 'createNewBooksRadioButton'", RadioButton.class);
    createNewBooksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views only get fields and no listener, so unbind() needs no kept reference for them.
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.scanProgressBar = Utils.findRequiredViewAsType(source, R.id.scanProgressBar, "field 'scanProgressBar'", ProgressBar.class);
    target.recogniseNumTextView = Utils.findRequiredViewAsType(source, R.id.recogniseNumTextView, "field 'recogniseNumTextView'", TextView.class);
    target.unrecogniseNumTextView = Utils.findRequiredViewAsType(source, R.id.unrecogniseNumTextView, "field 'unrecogniseNumTextView'", TextView.class);
    target.scanResultRelativeLayout = Utils.findRequiredViewAsType(source, R.id.scanResultRelativeLayout, "field 'scanResultRelativeLayout'", RelativeLayout.class);
    target.scanHintTextView = Utils.findRequiredViewAsType(source, R.id.scanHintTextView, "field 'scanHintTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target already null and throws instead of touching views that have
    // already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayout = null;
    target.identifiedNumTextView = null;
    target.unIdentifiedNumTextView = null;
    target.btnUploadTextView = null;
    target.resultSumRelativeLayout = null;
    target.scanBookRadioButton = null;
    target.addBooksRadioButton = null;
    target.createNewBooksRadioButton = null;
    target.radioGroup = null;
    target.recyclerView = null;
    target.scanProgressBar = null;
    target.recogniseNumTextView = null;
    target.unrecogniseNumTextView = null;
    target.scanResultRelativeLayout = null;
    target.scanHintTextView = null;

    // Listeners are removed through the kept references because the target fields were just set to
    // null.
    uploadView.setOnClickListener(null);
    uploadView = null;
    scanBookView.setOnClickListener(null);
    scanBookView = null;
    addBooksView.setOnClickListener(null);
    addBooksView = null;
    createNewBooksView.setOnClickListener(null);
    createNewBooksView = null;

    // Clearing target last is what makes the guard above reject any later call.
    this.target = null;
  }
}
