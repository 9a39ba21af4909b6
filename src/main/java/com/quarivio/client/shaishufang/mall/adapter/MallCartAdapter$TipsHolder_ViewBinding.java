/*
 * Attaches the tips row's single TextView to TipsHolder when the holder is built and clears it on
 * unbind; a second unbind throws because the target is already null.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class MallCartAdapter$TipsHolder_ViewBinding<T extends MallCartAdapter.TipsHolder>
  implements Unbinder
{
  protected T target;
  
  @UiThread
  public MallCartAdapter$TipsHolder_ViewBinding(T target, View source)
  {
    this.target = target;
    // Construction fails if the tips layout has no TextView with this id.
    target.tipTextView = Utils.findRequiredViewAsType(source, R.id.tipTextView, "field 'tipTextView'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target.tipTextView = null;
    this.target = null;
  }
}
