/*
 * Fills a CommentHolder's seven view fields from its inflated comment row and clears them on
 * unbind. The constructor assigns each view found by id under source into the holder. Unbind nulls
 * the same seven fields and then the stored target, which makes a second unbind fail.
 */
package com.quarivio.client.shaishufang.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BookPostDetailAdapter$CommentHolder_ViewBinding<T extends BookPostDetailAdapter.CommentHolder> implements Unbinder {
  protected T target;

  @UiThread
  public BookPostDetailAdapter$CommentHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.commentNumTextView = Utils.findRequiredViewAsType(source, R.id.commentNumTextView, "field 'commentNumTextView'", TextView.class);
    // The avatar must be a CircleImageView in the layout; a plain ImageView with this id fails the
    // type check and throws.
    target.userHeadImageView = Utils.findRequiredViewAsType(source, R.id.userHeadImageView, "field 'userHeadImageView'", CircleImageView.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.userNameTextView, "field 'userNameTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.commentTextView = Utils.findRequiredViewAsType(source, R.id.commentTextView, "field 'commentTextView'", TextView.class);
    target.commentLayout = Utils.findRequiredViewAsType(source, R.id.commentLayout, "field 'commentLayout'", RelativeLayout.class);
    // Only the divider is looked up without a type, since the holder field is a plain View and any
    // view with this id fits.
    target.dividerView = Utils.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commentNumTextView = null;
    target.userHeadImageView = null;
    target.userNameTextView = null;
    target.timeTextView = null;
    target.commentTextView = null;
    target.commentLayout = null;
    target.dividerView = null;

    this.target = null;
  }
}
