/*
 * Binds TestActivity's loading image and TrendImagesView fields to layout views by id, and clears
 * both fields again in unbind. Each view is looked up as required and with its expected type, so a
 * missing or mismatched view fails at bind time; unbind throws once the bindings are already
 * cleared.
 */
package com.quarivio.client.shaishufang;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.view.TrendImagesView;

/**
 * Holds the bound activity only between construction and unbind.
 */
public class TestActivity_ViewBinding<T extends TestActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TestActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loadingImageView = Utils.findRequiredViewAsType(source, R.id.loadingImageView, "field 'loadingImageView'", ImageView.class);
    target.trendImagesView = Utils.findRequiredViewAsType(source, R.id.trendImagesView, "field 'trendImagesView'", TrendImagesView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingImageView = null;
    target.trendImagesView = null;

    this.target = null;
  }
}
