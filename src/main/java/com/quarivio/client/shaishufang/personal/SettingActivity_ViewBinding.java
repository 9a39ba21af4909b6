/*
 * Fills a SettingActivity's recycler view, toolbar views and fakeStatesBar from its layout,
 * failing at bind time if any id is missing or has the wrong type. unbind() clears them all again.
 * No click listeners are attached here, so unbind() only nulls fields.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbarLeftImageView = Utils.findRequiredViewAsType(source, R.id.toolbarLeftImageView, "field 'toolbarLeftImageView'", ImageView.class);
    target.toolbarTitleTextView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTextView, "field 'toolbarTitleTextView'", TextView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbarLayout, "field 'toolbarLayout'", RelativeLayout.class);
    // fakeStatesBar is taken as a plain View, so no type cast is checked for it.
    target.fakeStatesBar = Utils.findRequiredView(source, R.id.fakeStatesBar, "field 'fakeStatesBar'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind() works once: target is nulled at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.toolbarLeftImageView = null;
    target.toolbarTitleTextView = null;
    target.toolbarLayout = null;
    target.fakeStatesBar = null;

    this.target = null;
  }
}
