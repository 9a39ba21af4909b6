/*
 * Connects a NoticeHolder's noticeTextView field to the TextView with that id in the notice row.
 * unbind sets the field back to null.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class TrendListAdapter$NoticeHolder_ViewBinding<T extends TrendListAdapter.NoticeHolder> implements Unbinder {
   protected T target;

   @UiThread
   public TrendListAdapter$NoticeHolder_ViewBinding(T target, View source) {
      this.target = target;
      target.noticeTextView = Utils.findRequiredViewAsType(source, R.id.noticeTextView, "field 'noticeTextView'", TextView.class);
   }

   /**
    * The first call sets target to null, so a repeat call throws instead of touching a holder that
    * is already cleared.
    */
   @Override
   @CallSuper
   public void unbind() {
      T target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.noticeTextView = null;
         this.target = null;
      }
   }
}
