/*
 * Connects DistrictStudyFragment's annotated fields and its onClick handler to the views of an
 * inflated layout, and undoes this in unbind. The constructor looks up each id in the source view,
 * failing if a required view is missing or of the wrong type, and assigns it to the target's
 * field. For the four region labels and the region layout, it also keeps the view and installs a
 * debouncing listener that forwards to target.onClick. unbind nulls the target's fields, removes
 * those five listeners and drops the target, so a second call throws IllegalStateException.
 */
package com.quarivio.client.shaishufang.social.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class DistrictStudyFragment_ViewBinding<T extends DistrictStudyFragment> implements Unbinder {
  protected T target;

  /**
   * These five views are held only so unbind can detach their listeners after the target's fields
   * are cleared.
   */
  private View countryView;
  private View provinceView;
  private View cityView;
  private View areaView;
  private View distractView;

  @UiThread
  public DistrictStudyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when this id is not
    // found in the source view.
    view = Utils.findRequiredView(source, R.id.districtCountryTextView, "field 'countryTextView' and method 'onClick'");
    target.countryTextView = Utils.castView(view, R.id.districtCountryTextView, "field 'countryTextView'", TextView.class);
    countryView = view;
    // ButterKnife's debouncing listener filters out rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five listeners call the same onClick, which tells the views apart by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.districtProvinceTextView, "field 'provinceTextView' and method 'onClick'");
    target.provinceTextView = Utils.castView(view, R.id.districtProvinceTextView, "field 'provinceTextView'", TextView.class);
    provinceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.districtCityTextView, "field 'cityTextView' and method 'onClick'");
    target.cityTextView = Utils.castView(view, R.id.districtCityTextView, "field 'cityTextView'", TextView.class);
    cityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.districtAreaTextView, "field 'areaTextView' and method 'onClick'");
    target.areaTextView = Utils.castView(view, R.id.districtAreaTextView, "field 'areaTextView'", TextView.class);
    areaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.distractRelativeLayout, "field 'distractRelativeLayout' and method 'onClick'");
    target.distractRelativeLayout = Utils.castView(view, R.id.distractRelativeLayout, "field 'distractRelativeLayout'", LinearLayout.class);
    distractView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These three views have no click handler, so only a typed lookup is needed.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loadMoreHintLayout = Utils.findRequiredViewAsType(source, R.id.loadMoreHintLayout, "field 'loadMoreHintLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; this is the check that makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.countryTextView = null;
    target.provinceTextView = null;
    target.cityTextView = null;
    target.areaTextView = null;
    target.distractRelativeLayout = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.loadMoreHintLayout = null;

    // The kept references are used here because the target's fields were nulled just above.
    countryView.setOnClickListener(null);
    countryView = null;
    provinceView.setOnClickListener(null);
    provinceView = null;
    cityView.setOnClickListener(null);
    cityView = null;
    areaView.setOnClickListener(null);
    areaView = null;
    distractView.setOnClickListener(null);
    distractView = null;

    // Clearing the target is what marks the bindings as released.
    this.target = null;
  }
}
