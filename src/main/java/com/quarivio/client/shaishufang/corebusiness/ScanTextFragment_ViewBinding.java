/*
 * Connects ScanTextFragment to its layout: the constructor looks up each view by id, assigns it to
 * the fragment's fields, and routes clicks on the capture, undo and recognise views to
 * onViewClicked. unbind reverses this by clearing the fields and the three listeners, and it
 * throws if called again after the bindings were cleared.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.simplecropview.CropImageView;

public class ScanTextFragment_ViewBinding<T extends ScanTextFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * fragment fields are cleared.
   */
  private View takePhotoView;

  private View undoView;

  private View startRecogniseView;

  @UiThread
  public ScanTextFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the view is missing from the layout, naming the field in the
    // message.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
    target.scanHintTextView = Utils.findRequiredViewAsType(source, R.id.scanHintTextView, "field 'scanHintTextView'", TextView.class);
    target.takeHintTextView = Utils.findRequiredViewAsType(source, R.id.takeHintTextView, "field 'takeHintTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.takePhotoImageView, "field 'takePhotoImageView' and method 'onViewClicked'");
    target.takePhotoImageView = Utils.castView(view, R.id.takePhotoImageView, "field 'takePhotoImageView'", ImageView.class);
    takePhotoView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so rapid taps
    // reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.undoImageView, "field 'undoImageView' and method 'onViewClicked'");
    target.undoImageView = Utils.castView(view, R.id.undoImageView, "field 'undoImageView'", ImageView.class);
    undoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.startRecogniseTextView, "field 'startRecogniseTextView' and method 'onViewClicked'");
    target.startRecogniseTextView = Utils.castView(view, R.id.startRecogniseTextView, "field 'startRecogniseTextView'", TextView.class);
    startRecogniseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayout = null;
    target.cropImageView = null;
    target.scanHintTextView = null;
    target.takeHintTextView = null;
    target.takePhotoImageView = null;
    target.undoImageView = null;
    target.startRecogniseTextView = null;
    target.bottomLayout = null;

    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    undoView.setOnClickListener(null);
    undoView = null;
    startRecogniseView.setOnClickListener(null);
    startRecogniseView = null;

    this.target = null;
  }
}
