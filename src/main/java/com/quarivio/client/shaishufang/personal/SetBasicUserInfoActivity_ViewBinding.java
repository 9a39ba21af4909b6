/*
 * Connects a SetBasicUserInfoActivity to its inflated layout. The constructor looks up each
 * required view by id and casts it into the activity's fields. It routes clicks on the confirm
 * button and on the set-user-name text view to the activity's onClick(View). unbind() reverses
 * this by clearing the fields and both listeners, and it can succeed only once per binding.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.ClearEditText;
import com.quarivio.client.shaishufang.view.PassWordEditText;

public class SetBasicUserInfoActivity_ViewBinding<T extends SetBasicUserInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from target.confirmButton so unbind() can still detach the click listener after
   * that field has been nulled.
   */
  private View confirmButtonView;

  private View setUserNameView;

  @UiThread
  public SetBasicUserInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has another type.
    // A layout change that drops or retypes one of these views therefore fails here, at bind time.
    target.userNameEditText = Utils.findRequiredViewAsType(source, R.id.userNameEditText, "field 'userNameEditText'", ClearEditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", PassWordEditText.class);
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the re-enable it posts to the
    // main thread has run, so rapid repeated taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.setUserNameLayout = Utils.findRequiredViewAsType(source, R.id.setUserNameLayout, "field 'setUserNameLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.setUserNameTextView, "field 'setUserNameTextView' and method 'onClick'");
    target.setUserNameTextView = Utils.castView(view, R.id.setUserNameTextView, "field 'setUserNameTextView'", TextView.class);
    setUserNameView = view;
    // Both listeners call the same onClick(View) and pass the clicked view, so the activity must
    // tell the two sources apart by that argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.setUserNameHintTextView = Utils.findRequiredViewAsType(source, R.id.setUserNameHintTextView, "field 'setUserNameHintTextView'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws instead of passing silently, because target is nulled at the end of
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userNameEditText = null;
    target.passwordEditText = null;
    target.confirmButton = null;
    target.setUserNameLayout = null;
    target.setUserNameTextView = null;
    target.setUserNameHintTextView = null;
    target.rootView = null;

    // The listeners are removed so the views stop holding the anonymous listeners, which reference
    // target.
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
    setUserNameView.setOnClickListener(null);
    setUserNameView = null;

    this.target = null;
  }
}
