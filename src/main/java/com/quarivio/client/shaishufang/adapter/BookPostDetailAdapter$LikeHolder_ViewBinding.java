/*
 * Fills a LikeHolder's like count text and avatar row container from its layout, and clears both
 * on unbind; unbind then drops the target, so it may run only once.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class BookPostDetailAdapter$LikeHolder_ViewBinding<T extends BookPostDetailAdapter.LikeHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookPostDetailAdapter$LikeHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.likeCountTextView = Utils.findRequiredViewAsType(source, R.id.likeCountTextView, "field 'likeCountTextView'", TextView.class);
    // Must be a LinearLayout, since the holder casts the params of its first child to
    // LinearLayout.LayoutParams and the adapter adds avatars to it.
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
