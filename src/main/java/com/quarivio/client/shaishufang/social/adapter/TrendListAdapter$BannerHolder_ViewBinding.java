/*
 * Connects a BannerHolder's convenientBanner field to the view with that id in the holder's item
 * view. unbind sets the field back to null.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.quarivio.client.shaishufang.R;

public class TrendListAdapter$BannerHolder_ViewBinding<T extends TrendListAdapter.BannerHolder> implements Unbinder {
   protected T target;

   @UiThread
   public TrendListAdapter$BannerHolder_ViewBinding(T target, View source) {
      this.target = target;
      target.convenientBanner = Utils.findRequiredViewAsType(source, R.id.convenientBanner, "field 'convenientBanner'", ConvenientBanner.class);
   }

   /**
    * The first call sets target to null, so a second call throws. The field is cleared before
    * target, so the holder keeps no reference to the banner view.
    */
   @Override
   @CallSuper
   public void unbind() {
      T target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.convenientBanner = null;
         this.target = null;
      }
   }
}
