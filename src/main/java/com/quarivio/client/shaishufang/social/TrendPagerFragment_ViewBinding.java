/*
 * Assigns TrendPagerFragment's tabLayout, toolbarRightImageView and viewPager from views found
 * under the given root. On unbind it sets all three fields and its own target to null, so the
 * fragment no longer holds those views.
 */
package com.quarivio.client.shaishufang.social;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

/**
 * View bindings for {@link TrendPagerFragment}.
 */
public class TrendPagerFragment_ViewBinding<T extends TrendPagerFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TrendPagerFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type,
        // and the message names the field.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.toolbarRightImageView = Utils.findRequiredViewAsType(source, R.id.toolbarRightImageView, "field 'toolbarRightImageView'", ImageView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    }

    @Override @CallSuper public void unbind() {
        T target = this.target;
        // unbind works only once; a second call throws because target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.tabLayout = null;
        target.toolbarRightImageView = null;
        target.viewPager = null;

        this.target = null;
    }
}
