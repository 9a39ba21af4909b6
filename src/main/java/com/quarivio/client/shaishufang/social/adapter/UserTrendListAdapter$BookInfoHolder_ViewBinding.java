/*
 * Finds each view field of a BookInfoHolder in a row's view tree and later clears those fields
 * again. The constructor does all the lookups once, on the UI thread, and writes them straight
 * into the holder's package-visible fields. unbind nulls the same eighteen fields and then its own
 * reference. A binding must therefore be built before it is unbound, and it can be unbound only
 * once.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;

public class UserTrendListAdapter$BookInfoHolder_ViewBinding<T extends UserTrendListAdapter.BookInfoHolder> implements Unbinder {
  /**
   * The holder being filled. It is non-null from construction until unbind, and a null value is
   * what marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public UserTrendListAdapter$BookInfoHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, when source has no view with that id or the
    // view is not of the given class. A layout missing any of these ids therefore fails while the
    // holder is being built, not later on first use.
    target.bookRootView = Utils.findRequiredViewAsType(source, R.id.bookRootView, "field 'bookRootView'", LinearLayout.class);
    target.lookMoreLayout = Utils.findRequiredViewAsType(source, R.id.lookMoreLayout, "field 'lookMoreLayout'", LinearLayout.class);
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.trendNumTextView = Utils.findRequiredViewAsType(source, R.id.trendNumTextView, "field 'trendNumTextView'", TextView.class);
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.bookLayout, "field 'bookLayout'", LinearLayout.class);
    target.bookCoverImageView1 = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView1, "field 'bookCoverImageView1'", ImageView.class);
    target.trendNumTextView1 = Utils.findRequiredViewAsType(source, R.id.trendNumTextView1, "field 'trendNumTextView1'", TextView.class);
    target.bookNameTextView1 = Utils.findRequiredViewAsType(source, R.id.bookNameTextView1, "field 'bookNameTextView1'", TextView.class);
    target.bookLayout1 = Utils.findRequiredViewAsType(source, R.id.bookLayout1, "field 'bookLayout1'", LinearLayout.class);
    target.bookCoverImageView2 = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView2, "field 'bookCoverImageView2'", ImageView.class);
    target.trendNumTextView2 = Utils.findRequiredViewAsType(source, R.id.trendNumTextView2, "field 'trendNumTextView2'", TextView.class);
    target.bookNameTextView2 = Utils.findRequiredViewAsType(source, R.id.bookNameTextView2, "field 'bookNameTextView2'", TextView.class);
    target.bookLayout2 = Utils.findRequiredViewAsType(source, R.id.bookLayout2, "field 'bookLayout2'", LinearLayout.class);
    target.bookCoverImageView3 = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView3, "field 'bookCoverImageView3'", ImageView.class);
    target.trendNumTextView3 = Utils.findRequiredViewAsType(source, R.id.trendNumTextView3, "field 'trendNumTextView3'", TextView.class);
    target.bookNameTextView3 = Utils.findRequiredViewAsType(source, R.id.bookNameTextView3, "field 'bookNameTextView3'", TextView.class);
    target.bookLayout3 = Utils.findRequiredViewAsType(source, R.id.bookLayout3, "field 'bookLayout3'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call lands here, because the first call ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Nulling every field stops the holder from keeping the row's views reachable once unbound.
    target.bookRootView = null;
    target.lookMoreLayout = null;
    target.bookCoverImageView = null;
    target.trendNumTextView = null;
    target.bookNameTextView = null;
    target.bookLayout = null;
    target.bookCoverImageView1 = null;
    target.trendNumTextView1 = null;
    target.bookNameTextView1 = null;
    target.bookLayout1 = null;
    target.bookCoverImageView2 = null;
    target.trendNumTextView2 = null;
    target.bookNameTextView2 = null;
    target.bookLayout2 = null;
    target.bookCoverImageView3 = null;
    target.trendNumTextView3 = null;
    target.bookNameTextView3 = null;
    target.bookLayout3 = null;

    // Cleared last, so the null check above only trips after all fields are reset.
    this.target = null;
  }
}
