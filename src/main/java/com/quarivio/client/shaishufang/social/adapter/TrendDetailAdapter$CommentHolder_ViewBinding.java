/*
 * Looks up each view a comment row needs inside the row's root view and stores it in the matching
 * holder field, then nulls those same fields on unbind so the holder stops referencing them. The
 * constructor must run before the adapter reads the fields, and unbind works only once.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TrendDetailAdapter$CommentHolder_ViewBinding<T extends TrendDetailAdapter.CommentHolder>
  implements Unbinder {
  protected T target;

  @UiThread
  public TrendDetailAdapter$CommentHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView fails if the inflated layout lacks this id, so the comment layout must
    // contain every id listed here; the quoted text names the field in that failure.
    target.commentLayout = Utils.findRequiredView(source, R.id.commentLayout, "field 'commentLayout'");
    target.commentNumTextView = Utils.findRequiredViewAsType(source, R.id.commentNumTextView, "field 'commentNumTextView'", TextView.class);
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.commentTextView = Utils.findRequiredViewAsType(source, R.id.commentTextView, "field 'commentTextView'", TextView.class);
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind lands here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.commentLayout = null;
    target.commentNumTextView = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.commentTextView = null;
    target.dividerView = null;

    this.target = null;
  }
}
