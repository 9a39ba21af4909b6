/*
 * Looks up the address row's views in the inflated item view by resource id and stores them on the
 * AddressHolder, then releases them again on unbind. The constructor fills all five fields at
 * once; unbind nulls them and the target, so it may run only once per binding.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class MallCartAdapter$AddressHolder_ViewBinding<T extends MallCartAdapter.AddressHolder>
  implements Unbinder
{
  protected T target;
  
  @UiThread
  public MallCartAdapter$AddressHolder_ViewBinding(T target, View source)
  {
    this.target = target;
    // Each lookup throws an exception naming the field if the id is missing from the layout or the
    // view found is not of the given class.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.phoneTextView, "field 'phoneTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressTextView, "field 'addressTextView'", TextView.class);
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", RelativeLayout.class);
    target.noAddressTextView = Utils.findRequiredViewAsType(source, R.id.noAddressTextView, "field 'noAddressTextView'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target.nameTextView = null;
    target.phoneTextView = null;
    target.addressTextView = null;
    target.addressLayout = null;
    target.noAddressTextView = null;
    this.target = null;
  }
}
