/*
 * Butter Knife binding for ExportBookListActivity that fills its rootView and iconImageView
 * fields, the two marked with BindView there. The activity looks up its other views itself with
 * findViewById.
 */
package com.quarivio.client.shaishufang.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class ExportBookListActivity_ViewBinding<T extends ExportBookListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ExportBookListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, so the layout
    // must contain both views.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.export_contor_icon, "field 'iconImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.iconImageView = null;

    this.target = null;
  }
}
