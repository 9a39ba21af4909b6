/*
 * Binds the views of a user info screen's layout to fields of the activity and sends clicks on
 * eight of those views to the activity's single onClick handler. The constructor looks up each
 * view by id under the root view and casts it to the field's type. For each clickable view it also
 * keeps a private reference and attaches a debouncing listener. unbind undoes all of this: it
 * nulls the activity's fields, detaches and drops each stored listener, then clears the activity
 * reference, so it can succeed only once per binding.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
  /**
   * Set to null by unbind, and a null value marks the bindings as cleared.
   */
  protected T activity;

  /**
   * The clickable views are kept here so that unbind can still detach their listeners after the
   * activity's own fields have been nulled.
   */
  private View headImageView;
  private View locationView;
  private View sloganView;
  private View phoneView;
  private View emailView;
  private View passwordView;
  private View addressView;
  private View socialityView;

  @UiThread
  public UserInfoActivity_ViewBinding(final T activity, View view) {
    this.activity = activity;

    // findRequiredView fails if the id is not in the layout, and the description string is what
    // the library reports in that error.
    View view1 = Utils.findRequiredView(view, R.id.userHeadImageView, "field 'userHeadImageView' and method 'onClick'");
    activity.userHeadImageView = Utils.castView(view1, R.id.userHeadImageView, "field 'userHeadImageView'",
            CircleImageView.class);
    headImageView = view1;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // the activity once rather than twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener here calls the same onClick with the clicked view, so the activity can
        // tell the sources apart only by that view's id.
        activity.onClick(v);
      }
    });

    // The name and study fields are bound without a listener, so no private reference to them is
    // stored or cleared later.
    activity.userNameEditText = Utils.findRequiredViewAsType(view,
            R.id.userNameEditText, "field 'userNameEditText'", EditText.class);
    activity.studyNameEditText = Utils.findRequiredViewAsType(view,
            R.id.studyNameEditText, "field 'studyNameEditText'", EditText.class);
    View view2 = Utils.findRequiredView(view, R.id.locationTextView, "field 'locationTextView' and method 'onClick'");
    activity.locationTextView = Utils.castView(view2, R.id.locationTextView, "field 'locationTextView'", TextView.class);
    locationView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    View view3 = Utils.findRequiredView(view, R.id.sloganTextView, "field 'sloganTextView' and method 'onClick'");
    activity.sloganTextView = Utils.castView(view3, R.id.sloganTextView, "field 'sloganTextView'", TextView.class);
    sloganView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    View view4 = Utils.findRequiredView(view, R.id.userPhoneTextView, "field 'userPhoneTextView' and method 'onClick'");
    activity.userPhoneTextView = Utils.castView(view4, R.id.userPhoneTextView, "field 'userPhoneTextView'", TextView.class);
    phoneView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    View view5 = Utils.findRequiredView(view, R.id.userEmailTextView, "field 'userEmailTextView' and method 'onClick'");
    activity.userEmailTextView = Utils.castView(view5, R.id.userEmailTextView, "field 'userEmailTextView'", TextView.class);
    emailView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    View view6 = Utils.findRequiredView(view, R.id.userPasswordTextView, "field 'userPasswordTextView' and method 'onClick'");
    activity.userPasswordTextView = Utils.castView(view6, R.id.userPasswordTextView, "field 'userPasswordTextView'", TextView.class);
    passwordView = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    // The toolbar, like the two edit texts, gets no click listener and so needs no stored view.
    activity.customerToolBar = Utils.findRequiredViewAsType(view,
            R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);

    View view7 = Utils.findRequiredView(view, R.id.userAddressTextView, "field 'userAddressTextView' and method 'onClick'");
    activity.userAddressTextView = Utils.castView(view7, R.id.userAddressTextView, "field 'userAddressTextView'", TextView.class);
    addressView = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });

    View view8 = Utils.findRequiredView(view, R.id.userSocialityTextView, "field 'userSocialityTextView' and method 'onClick'");
    activity.userSocialityTextView = Utils.castView(view8, R.id.userSocialityTextView, "field 'userSocialityTextView'", TextView.class);
    socialityView = view8;
    view8.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy means the null check and all the field clearing below use one reference.
    T activity = this.activity;
    // A second unbind, or one after the activity reference was cleared, ends here with
    // IllegalStateException.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    activity.userHeadImageView = null;
    activity.userNameEditText = null;
    activity.studyNameEditText = null;
    activity.locationTextView = null;
    activity.sloganTextView = null;
    activity.userPhoneTextView = null;
    activity.userEmailTextView = null;
    activity.userPasswordTextView = null;
    activity.customerToolBar = null;
    activity.userAddressTextView = null;
    activity.userSocialityTextView = null;

    // These views stay attached to the layout, so each listener, which holds the activity, is
    // removed before its reference is dropped.
    headImageView.setOnClickListener(null);
    headImageView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    sloganView.setOnClickListener(null);
    sloganView = null;
    phoneView.setOnClickListener(null);
    phoneView = null;
    emailView.setOnClickListener(null);
    emailView = null;
    passwordView.setOnClickListener(null);
    passwordView = null;
    addressView.setOnClickListener(null);
    addressView = null;
    socialityView.setOnClickListener(null);
    socialityView = null;

    // Cleared last, which makes any later unbind call hit the null check above and throw.
    this.activity = null;
  }
}
