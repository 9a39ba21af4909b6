/*
 * Connects a HomeFragment to its layout. The constructor looks up twenty-one views by id in source
 * and stores them in the fragment's fields. It also wires eight of those views to the fragment's
 * single onClick method through debouncing listeners. unbind undoes this in two passes: it first
 * nulls all twenty-one fragment fields, then detaches the eight listeners through the click views
 * this object kept for itself. The binding holds target from the end of the constructor until
 * unbind, so each instance can be unbound exactly once.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the fragment's views and click handlers from a ButterKnife-style binding. The fields named
 * with "ClickView" keep the clicked views so that unbind() can detach their listeners after the
 * target's own fields have been cleared.
 */
public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * Set by the constructor and set to null at the end of unbind. Being null is what makes a second
   * unbind throw. It is protected, so subclasses of this binding can read it too.
   */
  protected T target;

  /**
   * All eight click-view fields are non-null from the end of the constructor until unbind, which
   * dereferences each one without a null check. Each field refers to the same view instance that
   * is stored in the matching target field.
   */
  private View userHeadClickView;

  private View toolbarSearchClickView;

  private View sloganClickView;

  private View followedClickView;

  private View followerClickView;

  private View dynamicClickView;

  private View sortClickView;

  private View tagClickView;

  /**
   * Every lookup is required. A missing id or a view of the wrong type throws during construction,
   * so the layout must contain all of these ids.
   */
  @UiThread
  public HomeFragment_ViewBinding(final T target, View source) {
    // Assigned before any lookup. If a later lookup throws, the constructor fails as a whole and
    // there is no binding object left to unbind.
    this.target = target;

    // This view variable is reused for each clickable view. It is only valid between its find call
    // and the matching setOnClickListener call.
    View view;
    // findRequiredViewAsType does the lookup and the type check in one call. Its message names
    // only the field because no click handler depends on this id.
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", LinearLayout.class);
    // The message names both the field and the onClick method. A lookup failure then points at
    // every binding that depends on this id.
    view = Utils.findRequiredView(source, R.id.userHeadImageView, "field 'userHeadImageView' and method 'onClick'");
    // castView type-checks the view that was already found. Splitting the find from the cast lets
    // the same untyped reference be kept in userHeadClickView and given a listener just below.
    target.userHeadImageView = Utils.castView(view, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    userHeadClickView = view;
    // DebouncingOnClickListener delivers doClick for one click and drops clicks that arrive in
    // quick succession. All eight clickable views share target.onClick, so onClick must branch on
    // v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // v is the clicked view itself, so its id is what onClick can switch on. target here is
        // the final constructor parameter captured by the anonymous class, not the field, so each
        // listener keeps the fragment reachable until unbind removes it.
        target.onClick(v);
      }
    });
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbarSearchImageView, "field 'toolbarSearchImageView' and method 'onClick'");
    target.toolbarSearchImageView = Utils.castView(view, R.id.toolbarSearchImageView, "field 'toolbarSearchImageView'", ImageView.class);
    toolbarSearchClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.sloganTextView, "field 'sloganTextView' and method 'onClick'");
    target.sloganTextView = Utils.castView(view, R.id.sloganTextView, "field 'sloganTextView'", TextView.class);
    sloganClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.followedNumTextView = Utils.findRequiredViewAsType(source, R.id.followedNumTextView, "field 'followedNumTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.followedLayout, "field 'followedLayout' and method 'onClick'");
    target.followedLayout = Utils.castView(view, R.id.followedLayout, "field 'followedLayout'", LinearLayout.class);
    followedClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.followerNumTextView = Utils.findRequiredViewAsType(source, R.id.followerNumTextView, "field 'followerNumTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.followerLayout, "field 'followerLayout' and method 'onClick'");
    target.followerLayout = Utils.castView(view, R.id.followerLayout, "field 'followerLayout'", LinearLayout.class);
    followerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dynamicNumTextView = Utils.findRequiredViewAsType(source, R.id.dynamicNumTextView, "field 'dynamicNumTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dynamicLayout, "field 'dynamicLayout' and method 'onClick'");
    target.dynamicLayout = Utils.castView(view, R.id.dynamicLayout, "field 'dynamicLayout'", LinearLayout.class);
    dynamicClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.favoriteBookRecyclerView = Utils.findRequiredViewAsType(source, R.id.favoriteBookRecyclerView, "field 'favoriteBookRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.sortRadioButton, "field 'sortRadioButton' and method 'onClick'");
    target.sortRadioButton = Utils.castView(view, R.id.sortRadioButton, "field 'sortRadioButton'", RadioButton.class);
    sortClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tagRadioButton has no unannotated partner field before it, unlike the other clickable views.
    // Its listener wiring is otherwise identical to sortRadioButton's.
    view = Utils.findRequiredView(source, R.id.tagRadioButton, "field 'tagRadioButton' and method 'onClick'");
    target.tagRadioButton = Utils.castView(view, R.id.tagRadioButton, "field 'tagRadioButton'", RadioButton.class);
    tagClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The last six lookups bind views that take no clicks. If several ids are absent, only the
    // first one reached in this order is reported, because the constructor throws there.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.studyNameTextView = Utils.findRequiredViewAsType(source, R.id.studyNameTextView, "field 'studyNameTextView'", TextView.class);
    // notifyView is bound as a plain View with no type check, so any view class is accepted for
    // this id.
    target.notifyView = Utils.findRequiredView(source, R.id.notifyView, "field 'notifyView'");
    target.userInfoLayout = Utils.findRequiredViewAsType(source, R.id.userInfoLayout, "field 'userInfoLayout'", LinearLayout.class);
  }

  /**
   * Unbinding is allowed only once. A second call finds target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Reads the field into a local so that the null check and all the clearing below act on one
    // reference.
    T target = this.target;
    // Failing here on a repeated call stops the code from reaching the click views, which are
    // already null after the first unbind and would otherwise fail with a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the fragment's references to the view hierarchy. After this, any
    // fragment code that touches these fields will get null.
    target.categoryLayout = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.toolbarSearchImageView = null;
    target.toolbar = null;
    target.sloganTextView = null;
    target.followedNumTextView = null;
    target.followedLayout = null;
    target.followerNumTextView = null;
    target.followerLayout = null;
    target.dynamicNumTextView = null;
    target.dynamicLayout = null;
    target.favoriteBookRecyclerView = null;
    target.sortRadioButton = null;
    target.tagRadioButton = null;
    target.viewPager = null;
    target.scrollView = null;
    target.swipeRefreshLayout = null;
    target.studyNameTextView = null;
    target.notifyView = null;
    target.userInfoLayout = null;

    // The stored click views are used here because the target's fields are already null. Removing
    // the listeners releases the anonymous listeners that capture target.
    userHeadClickView.setOnClickListener(null);
    // Nulling the stored view after detaching its listener also drops this binding's own reference
    // to the view hierarchy.
    userHeadClickView = null;
    toolbarSearchClickView.setOnClickListener(null);
    toolbarSearchClickView = null;
    sloganClickView.setOnClickListener(null);
    sloganClickView = null;
    followedClickView.setOnClickListener(null);
    followedClickView = null;
    followerClickView.setOnClickListener(null);
    followerClickView = null;
    dynamicClickView.setOnClickListener(null);
    dynamicClickView = null;
    sortClickView.setOnClickListener(null);
    sortClickView = null;
    tagClickView.setOnClickListener(null);
    tagClickView = null;

    // Cleared last. This acts as the "already unbound" marker checked at the top of this method.
    this.target = null;
  }
}
