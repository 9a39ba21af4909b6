/*
 * Fills the like row holder's count text and avatar container from the row's root view, each
 * looked up by id and cast to its declared type, and nulls both fields on unbind; a second unbind
 * throws because target is cleared at the end of the first.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class TrendDetailAdapter$LikeHolder_ViewBinding<T extends TrendDetailAdapter.LikeHolder>
  implements Unbinder {
  protected T target;

  @UiThread
  public TrendDetailAdapter$LikeHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.likeCountTextView = Utils.findRequiredViewAsType(source, R.id.likeCountTextView, "field 'likeCountTextView'", TextView.class);
    // The adapter reads this container's first child as an avatar size template, so the layout
    // must supply one.
    target.likeUserLayout = Utils.findRequiredViewAsType(source, R.id.likeUserLayout, "field 'likeUserLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.likeCountTextView = null;
    target.likeUserLayout = null;

    this.target = null;
  }
}
