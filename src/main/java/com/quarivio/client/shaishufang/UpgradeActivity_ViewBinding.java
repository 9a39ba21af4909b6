/*
 * Butter Knife binding that ButterKnife.bind(this) in UpgradeActivity.onCreate uses to fill each
 * view field by id from the source hierarchy, and later to null them again.
 */
package com.quarivio.client.shaishufang;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UpgradeActivity_ViewBinding<T extends UpgradeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UpgradeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.versionNameTextView = Utils.findRequiredViewAsType(source, R.id.versionNameTextView, "field 'versionNameTextView'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", TextView.class);
    target.cancelTextView = Utils.findRequiredViewAsType(source, R.id.cancelTextView, "field 'cancelTextView'", TextView.class);
    // Only this field is declared as a plain View, so it needs no type check.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
    target.confirmTextView = Utils.findRequiredViewAsType(source, R.id.confirmTextView, "field 'confirmTextView'", TextView.class);
    target.downloadHintLayout = Utils.findRequiredViewAsType(source, R.id.downloadHintLayout, "field 'downloadHintLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.downloadTextView = Utils.findRequiredViewAsType(source, R.id.downloadTextView, "field 'downloadTextView'", TextView.class);
    target.downloadLayout = Utils.findRequiredViewAsType(source, R.id.downloadLayout, "field 'downloadLayout'", LinearLayout.class);
    target.percentTextView = Utils.findRequiredViewAsType(source, R.id.percentTextView, "field 'percentTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.versionNameTextView = null;
    target.messageTextView = null;
    target.cancelTextView = null;
    target.dividerView = null;
    target.confirmTextView = null;
    target.downloadHintLayout = null;
    target.progressBar = null;
    target.downloadTextView = null;
    target.downloadLayout = null;
    target.percentTextView = null;

    this.target = null;
  }
}
