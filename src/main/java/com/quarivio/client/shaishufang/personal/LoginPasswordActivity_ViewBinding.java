/*
 * Connects the views of the password login screen to the fields of a LoginPasswordActivity. The
 * constructor stores each required view in the target; only the confirm and forgot-password
 * buttons are also kept untyped and given debouncing listeners that call the activity's single
 * onClick. unbind nulls all seven target fields, removes the two listeners, and clears target so
 * that a second call throws.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class LoginPasswordActivity_ViewBinding<T extends LoginPasswordActivity> implements Unbinder {
  protected T target;

  private View confirmButtonRef;

  private View forgetPsdButtonRef;

  @UiThread
  public LoginPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // These typed lookups fail at bind time if the layout lacks the id or the view has another
    // type.
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'passwordEditText'", EditText.class);
    // The confirm view is kept untyped so that unbind can remove its listener, and it is cast
    // separately for the field.
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The confirm and forgot-password clicks both arrive in the same onClick, which switches
        // on the view id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgetPsdButton, "field 'forgetPsdButton' and method 'onClick'");
    target.forgetPsdButton = Utils.castView(view, R.id.forgetPsdButton, "field 'forgetPsdButton'", Button.class);
    forgetPsdButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The toolbar and the error text get no listener, because the activity's onClick handles only
    // the two buttons.
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.errorInfoTextView = Utils.findRequiredViewAsType(source, R.id.errorInfoTextView, "field 'errorInfoTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the marker that binding is still active.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.passwordEditText = null;
    target.confirmButton = null;
    target.forgetPsdButton = null;
    target.customerToolBar = null;
    target.errorInfoTextView = null;

    // Removing the listeners releases the anonymous classes that captured target, so the activity
    // is no longer reachable through its views.
    confirmButtonRef.setOnClickListener(null);
    confirmButtonRef = null;
    forgetPsdButtonRef.setOnClickListener(null);
    forgetPsdButtonRef = null;

    this.target = null;
  }
}
