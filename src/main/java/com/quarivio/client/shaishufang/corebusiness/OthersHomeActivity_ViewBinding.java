/*
 * Looks up the views of an OthersHomeActivity layout and stores them in the activity's fields. It
 * hooks eight of those views to the activity's single onClick method. The constructor does all
 * lookups at once. The required-view helpers throw when an id is missing or has the wrong class,
 * so the layout must hold every id listed here. The eight clickable views are also kept in private
 * fields, because unbind needs them to detach the listeners after it has nulled the activity's
 * fields. unbind may run only once per binding.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.LoadingLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The type parameter lets this binding serve OthersHomeActivity and its subclasses. target stays
 * set from construction until unbind clears it, and unbind uses that as its once-only guard.
 */
public class OthersHomeActivity_ViewBinding<T extends OthersHomeActivity> implements Unbinder {
  protected T target;

  /**
   * Each of these eight fields holds one clickable view so that unbind can remove its listener.
   * Without them, unbind could not reach the views once target's fields are null.
   */
  private View viewFocus;

  private View viewPrivateMessage;

  private View viewSlogan;

  private View viewFollowed;

  private View viewFollower;

  private View viewDynamic;

  private View viewSameBook;

  private View viewWishBook;

  @UiThread
  public OthersHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    // The description names both the field and the method, so a missing id reports both uses. The
    // raw view is fetched first and cast separately, because the uncast view is also kept in
    // viewPrivateMessage for unbind.
    view = Utils.findRequiredView(source, R.id.privateMessageTextView, "field 'privateMessageTextView' and method 'onClick'");
    target.privateMessageTextView = Utils.castView(view, R.id.privateMessageTextView, "field 'privateMessageTextView'", TextView.class);
    viewPrivateMessage = view;
    // The debouncing listener ignores a click that arrives while an earlier click from any such
    // listener is still within the same main-thread frame. This keeps a quick double tap from
    // running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight listeners send clicks to the same target.onClick, so that method must tell the
        // views apart by the id of v.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.focusTextView, "field 'focusTextView' and method 'onClick'");
    target.focusTextView = Utils.castView(view, R.id.focusTextView, "field 'focusTextView'", TextView.class);
    viewFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.districtTextView = Utils.findRequiredViewAsType(source, R.id.districtTextView, "field 'districtTextView'", TextView.class);
    target.registerTimeTextView = Utils.findRequiredViewAsType(source, R.id.registerTimeTextView, "field 'registerTimeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sloganTextView, "field 'sloganTextView' and method 'onClick'");
    target.sloganTextView = Utils.castView(view, R.id.sloganTextView, "field 'sloganTextView'", TextView.class);
    viewSlogan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.followedNumTextView = Utils.findRequiredViewAsType(source, R.id.followedNumTextView, "field 'followedNumTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.followedLayout, "field 'followedLayout' and method 'onClick'");
    target.followedLayout = Utils.castView(view, R.id.followedLayout, "field 'followedLayout'", LinearLayout.class);
    viewFollowed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.followerNumTextView = Utils.findRequiredViewAsType(source, R.id.followerNumTextView, "field 'followerNumTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.followerLayout, "field 'followerLayout' and method 'onClick'");
    target.followerLayout = Utils.castView(view, R.id.followerLayout, "field 'followerLayout'", LinearLayout.class);
    viewFollower = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dynamicNumTextView = Utils.findRequiredViewAsType(source, R.id.dynamicNumTextView, "field 'dynamicNumTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dynamicLayout, "field 'dynamicLayout' and method 'onClick'");
    target.dynamicLayout = Utils.castView(view, R.id.dynamicLayout, "field 'dynamicLayout'", LinearLayout.class);
    viewDynamic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.favoriteBookRecyclerView = Utils.findRequiredViewAsType(source, R.id.favoriteBookRecyclerView, "field 'favoriteBookRecyclerView'", RecyclerView.class);
    target.sameBookHitTextView = Utils.findRequiredViewAsType(source, R.id.sameBookHitTextView, "field 'sameBookHitTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sameBookLayout, "field 'sameBookLayout' and method 'onClick'");
    target.sameBookLayout = Utils.castView(view, R.id.sameBookLayout, "field 'sameBookLayout'", LinearLayout.class);
    viewSameBook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.wishBookHitTextView = Utils.findRequiredViewAsType(source, R.id.wishBookHitTextView, "field 'wishBookHitTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wishBookLayout, "field 'wishBookLayout' and method 'onClick'");
    target.wishBookLayout = Utils.castView(view, R.id.wishBookLayout, "field 'wishBookLayout'", LinearLayout.class);
    viewWishBook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining lookups are plain field bindings with no listener, so no view is kept for
    // them.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The activity's view fields are cleared first, so the activity holds no views after
    // unbinding.
    target.customerToolBar = null;
    target.userHeadImageView = null;
    target.privateMessageTextView = null;
    target.focusTextView = null;
    target.userNameTextView = null;
    target.districtTextView = null;
    target.registerTimeTextView = null;
    target.sloganTextView = null;
    target.followedNumTextView = null;
    target.followedLayout = null;
    target.followerNumTextView = null;
    target.followerLayout = null;
    target.dynamicNumTextView = null;
    target.dynamicLayout = null;
    target.favoriteBookRecyclerView = null;
    target.sameBookHitTextView = null;
    target.sameBookLayout = null;
    target.wishBookHitTextView = null;
    target.wishBookLayout = null;
    target.viewPager = null;
    target.scrollView = null;
    target.swipeRefreshLayout = null;
    target.loadingLayout = null;

    // Listeners are detached through the stored views, since target's fields were already nulled
    // above. Each stored view is then dropped.
    viewPrivateMessage.setOnClickListener(null);
    viewPrivateMessage = null;
    viewFocus.setOnClickListener(null);
    viewFocus = null;
    viewSlogan.setOnClickListener(null);
    viewSlogan = null;
    viewFollowed.setOnClickListener(null);
    viewFollowed = null;
    viewFollower.setOnClickListener(null);
    viewFollower = null;
    viewDynamic.setOnClickListener(null);
    viewDynamic = null;
    viewSameBook.setOnClickListener(null);
    viewSameBook = null;
    viewWishBook.setOnClickListener(null);
    viewWishBook = null;

    // Clearing target marks this binding as used, which makes any later unbind throw.
    this.target = null;
  }
}
