/*
 * Connects the main activity's fields to the views in its layout and sends taps on the five tab
 * and scan views to the activity's onClick. The constructor looks each view up by id, requiring it
 * to exist and have the expected type, and keeps the clickable ones so unbind can detach their
 * listeners. unbind clears every field and listener, and a second call throws.
 */
package com.quarivio.client.shaishufang;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.view.CustomViewPager;

public class SSFMainActivity_ViewBinding<T extends SSFMainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners it set.
   */
  private View myStudyClickView;
  private View dynamicClickView;
  private View scanClickView;
  private View findClickView;
  private View studyClickView;

  @UiThread
  public SSFMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string appears in the error when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.myStudyRadioButton, "field 'myStudyRadioButton' and method 'onClick'");
    target.myStudyRadioButton = Utils.castView(view, R.id.myStudyRadioButton, "field 'myStudyRadioButton'", RadioButton.class);
    myStudyClickView = view;
    // The debouncing listener filters clicks that come in rapid succession before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dynamicRadioButton, "field 'dynamicRadioButton' and method 'onClick'");
    target.dynamicRadioButton = Utils.castView(view, R.id.dynamicRadioButton, "field 'dynamicRadioButton'", RadioButton.class);
    dynamicClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scanImageView, "field 'scanImageView' and method 'onClick'");
    target.scanImageView = Utils.castView(view, R.id.scanImageView, "field 'scanImageView'", ImageView.class);
    scanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.findRadioButton, "field 'findRadioButton' and method 'onClick'");
    target.findRadioButton = Utils.castView(view, R.id.findRadioButton, "field 'findRadioButton'", RadioButton.class);
    findClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.studyRadioButton, "field 'studyRadioButton' and method 'onClick'");
    target.studyRadioButton = Utils.castView(view, R.id.studyRadioButton, "field 'studyRadioButton'", RadioButton.class);
    studyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mainBottomRadioGroup = Utils.findRequiredViewAsType(source, R.id.mainBottomRadioGroup, "field 'mainBottomRadioGroup'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myStudyRadioButton = null;
    target.dynamicRadioButton = null;
    target.scanImageView = null;
    target.findRadioButton = null;
    target.studyRadioButton = null;
    target.mainBottomRadioGroup = null;
    target.viewPager = null;

    // Listeners are cleared so the views no longer hold references back to the activity.
    myStudyClickView.setOnClickListener(null);
    myStudyClickView = null;
    dynamicClickView.setOnClickListener(null);
    dynamicClickView = null;
    scanClickView.setOnClickListener(null);
    scanClickView = null;
    findClickView.setOnClickListener(null);
    findClickView = null;
    studyClickView.setOnClickListener(null);
    studyClickView = null;

    this.target = null;
  }
}
