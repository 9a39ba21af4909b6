/*
 * Fills BookFindPagerFragment's four view fields from a root view when the fragment binds, and
 * clears them again on unbind.
 */
package com.quarivio.client.shaishufang.suggest;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookFindPagerFragment_ViewBinding<T extends BookFindPagerFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BookFindPagerFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has a different type, so a
    // layout without any of the four views fails here.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.wantListImageView = Utils.findRequiredViewAsType(source, R.id.wantListImageView, "field 'wantListImageView'", ImageView.class);
    target.wantNumTextView = Utils.findRequiredViewAsType(source, R.id.wantNumTextView, "field 'wantNumTextView'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.wantListImageView = null;
    target.wantNumTextView = null;
    target.viewPager = null;

    this.target = null;
  }
}
