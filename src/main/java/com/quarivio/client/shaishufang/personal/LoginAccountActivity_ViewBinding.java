/*
 * Connects the views of the account login screen to the fields of a LoginAccountActivity, and
 * sends clicks on eight of those views to the activity's single onClick. The constructor looks up
 * each required view in the source hierarchy and stores it, typed, in the target. For each
 * clickable view it also keeps the untyped View in a private field and attaches a debouncing
 * listener. unbind must follow the constructor exactly once: it nulls every target field, removes
 * each listener through the saved views, and clears target so that a second call throws.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.ClearEditText;
import com.quarivio.client.shaishufang.view.PassWordEditText;

public class LoginAccountActivity_ViewBinding<T extends LoginAccountActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the raw view only so that unbind can remove its click listener; each of the other *Ref
   * fields below has the same role for its own view.
   */
  private View confirmButtonRef;

  private View forgetPsdButtonRef;

  private View weiboLoginButtonRef;

  private View qqLoginButtonRef;

  private View doubanLoginButtonRef;

  private View wechatLoginButtonRef;

  private View registerTextRef;

  private View identifyLoginButtonRef;

  /**
   * Must run on the UI thread because it reads the view hierarchy and attaches listeners; the
   * order of lookups does not matter, but every id must exist in the source layout.
   */
  @UiThread
  public LoginAccountActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at once when the id is absent or the view has another type, and
    // the quoted text names the field in that error.
    target.accountEditText = Utils.findRequiredViewAsType(source, R.id.accountEditText, "field 'accountEditText'", ClearEditText.class);
    // The view is fetched untyped first so that one object can serve as both the typed field and
    // the listener holder kept for unbind.
    view = Utils.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onClick'");
    target.confirmButton = Utils.castView(view, R.id.confirmButton, "field 'confirmButton'", Button.class);
    confirmButtonRef = view;
    // The debouncing listener ignores a repeat click that arrives before the first one has been
    // handled, so onClick does not run twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight listeners call the same target.onClick, so the activity has to tell the views
        // apart by v.getId().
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
    view = Utils.findRequiredView(source, R.id.weiboLoginButton, "field 'weiboLoginButton' and method 'onClick'");
    target.weiboLoginButton = Utils.castView(view, R.id.weiboLoginButton, "field 'weiboLoginButton'", ImageView.class);
    weiboLoginButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.qqLoginButton, "field 'qqLoginButton' and method 'onClick'");
    target.qqLoginButton = Utils.castView(view, R.id.qqLoginButton, "field 'qqLoginButton'", ImageView.class);
    qqLoginButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.doubanLoginButton, "field 'doubanLoginButton' and method 'onClick'");
    target.doubanLoginButton = Utils.castView(view, R.id.doubanLoginButton, "field 'doubanLoginButton'", ImageView.class);
    doubanLoginButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechatLoginButton, "field 'wechatLoginButton' and method 'onClick'");
    target.wechatLoginButton = Utils.castView(view, R.id.wechatLoginButton, "field 'wechatLoginButton'", ImageView.class);
    wechatLoginButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.registerTextView, "field 'registerTextView' and method 'onClick'");
    target.registerTextView = Utils.castView(view, R.id.registerTextView, "field 'registerTextView'", TextView.class);
    registerTextRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The password field gets no listener because it is not among the views routed to onClick.
    target.pwdEditText = Utils.findRequiredViewAsType(source, R.id.pwdEditText, "field 'pwdEditText'", PassWordEditText.class);
    view = Utils.findRequiredView(source, R.id.identifyLoginButton, "field 'identifyLoginButton' and method 'onClick'");
    target.identifyLoginButton = Utils.castView(view, R.id.identifyLoginButton, "field 'identifyLoginButton'", Button.class);
    identifyLoginButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These last three views are bound as plain fields and have no Ref field, since unbind has no
    // listener to remove from them.
    target.logoImgView = Utils.findRequiredViewAsType(source, R.id.logoImgView, "field 'logoImgView'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.loginTypeTextView = Utils.findRequiredViewAsType(source, R.id.loginTypeTextView, "field 'loginTypeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is the marker for whether binding is still active, so a second unbind fails here
    // instead of dereferencing cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountEditText = null;
    target.confirmButton = null;
    target.forgetPsdButton = null;
    target.weiboLoginButton = null;
    target.qqLoginButton = null;
    target.doubanLoginButton = null;
    target.wechatLoginButton = null;
    target.registerTextView = null;
    target.pwdEditText = null;
    target.identifyLoginButton = null;
    target.logoImgView = null;
    target.rootView = null;
    target.loginTypeTextView = null;

    // Removing each listener drops the anonymous class that captured target, so the detached view
    // no longer keeps the activity reachable.
    confirmButtonRef.setOnClickListener(null);
    confirmButtonRef = null;
    forgetPsdButtonRef.setOnClickListener(null);
    forgetPsdButtonRef = null;
    weiboLoginButtonRef.setOnClickListener(null);
    weiboLoginButtonRef = null;
    qqLoginButtonRef.setOnClickListener(null);
    qqLoginButtonRef = null;
    doubanLoginButtonRef.setOnClickListener(null);
    doubanLoginButtonRef = null;
    wechatLoginButtonRef.setOnClickListener(null);
    wechatLoginButtonRef = null;
    registerTextRef.setOnClickListener(null);
    registerTextRef = null;
    identifyLoginButtonRef.setOnClickListener(null);
    identifyLoginButtonRef = null;

    // Cleared last, after all fields and listeners are released, so the guard above trips on any
    // later call.
    this.target = null;
  }
}
