/*
 * Wires the scan fragment's views and click handling. The constructor looks up fifteen views in
 * the source view and stores them in the target's fields. It routes clicks on the upload text and
 * on the three mode radio buttons to the target's single onClick method, which switches on the
 * view id. The four clickable views are also kept here so unbind can remove their listeners.
 * unbind then clears every bound field and drops the target, and a second call throws.
 */
package com.quarivio.client.shaishufang.corebusiness;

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
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ScanBookFragment_ViewBinding<T extends ScanBookFragment> implements Unbinder {
  protected T target;

  /**
   * This and the next three fields hold only the views that carry click listeners, so unbind can
   * detach them.
   */
  private View uploadClickView;

  private View scanBookClickView;

  private View addBooksClickView;

  private View createNewBooksClickView;

  @UiThread
  public ScanBookFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with its description string if the id is absent from the fragment
    // layout.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'frameLayout'", FrameLayout.class);
    target.identifiedNumTextView = Utils.findRequiredViewAsType(source, R.id.identifiedNumTextView, "field 'identifiedNumTextView'", TextView.class);
    target.unIdentifiedNumTextView = Utils.findRequiredViewAsType(source, R.id.unIdentifiedNumTextView, "field 'unIdentifiedNumTextView'", TextView.class);
    // The same view is looked up once and used both as the bound field and as the click source.
    view = Utils.findRequiredView(source, R.id.btnUploadTextView, "field 'btnUploadTextView' and method 'onClick'");
    target.btnUploadTextView = Utils.castView(view, R.id.btnUploadTextView, "field 'btnUploadTextView'", TextView.class);
    uploadClickView = view;
    // The debouncing listener drops rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.resultSumRelativeLayout = Utils.findRequiredViewAsType(source, R.id.resultSumRelativeLayout, "field 'resultSumRelativeLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.scanBookRadioButton, "field 'scanBookRadioButton' and method 'onClick'");
    target.scanBookRadioButton = Utils.castView(view, R.id.scanBookRadioButton, "field 'scanBookRadioButton'", RadioButton.class);
    scanBookClickView = view;
    // The scan-mode button is wired like the others, though onClick does nothing for its id.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.addBooksRadioButton, "field 'addBooksRadioButton' and method 'onClick'");
    target.addBooksRadioButton = Utils.castView(view, R.id.addBooksRadioButton, "field 'addBooksRadioButton'", RadioButton.class);
    addBooksClickView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.createNewBooksRadioButton, "field 'createNewBooksRadioButton' and method 'onClick'");
    target.createNewBooksRadioButton = Utils.castView(view, R.id.createNewBooksRadioButton, "field 'createNewBooksRadioButton'", RadioButton.class);
    createNewBooksClickView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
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
    // A null target means unbind already ran, so a repeat call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the fragment drop its view references after the view is destroyed.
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

    // Listeners are removed before the references are dropped, so the released views no longer
    // call into the target.
    uploadClickView.setOnClickListener(null);
    uploadClickView = null;
    scanBookClickView.setOnClickListener(null);
    scanBookClickView = null;
    addBooksClickView.setOnClickListener(null);
    addBooksClickView = null;
    createNewBooksClickView.setOnClickListener(null);
    createNewBooksClickView = null;

    // Dropping the target last marks the binding as cleared for the check at the top.
    this.target = null;
  }
}
