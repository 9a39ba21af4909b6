/*
 * Binds the views of a book detail screen into the fields of a BookDetailActivity and sends clicks
 * on nine of those views to the activity's single onClick method. The constructor looks up each
 * view by id under the given source view, stores it in the activity and, for clickable views,
 * attaches a listener and keeps the view so it can be detached later. unbind undoes all of this.
 * It may run only once per binding, after the constructor, and a second call throws.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.ExpandableTextView;
import com.quarivio.client.shaishufang.view.RandomTextGroupView;

/**
 * Generic over T so a subclass of BookDetailActivity can be bound, with every field assignment
 * writing straight into the target's fields.
 */
public class BookDetailActivity_ViewBinding<T extends BookDetailActivity> implements Unbinder {
  /**
   * The bound activity, kept until unbind finishes; null afterwards, which is what unbind checks
   * to reject a repeat call.
   */
  protected T target;

  /**
   * Each of the nine View fields ending in ClickView holds a view that got a click listener in the
   * constructor, so unbind can remove that listener without looking the view up again.
   */
  private View bookCoverClickView;

  private View wantReadClickView;

  private View addCartClickView;

  private View isReadingClickView;

  private View hasReadClickView;

  private View sellerInfoClickView;

  private View modifyFlagClickView;

  private View floatingActionClickView;

  private View publishInfoClickView;

  /**
   * Must run on the UI thread. Each findRequired call looks the id up under source and throws if
   * it is absent; the quoted description only names the field or method in that error. The AsType
   * and castView variants also check the view's class, so a layout whose view type changed fails
   * here rather than later in the activity.
   */
  @UiThread
  public BookDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener, since the listener step
    // must reach the same instance the field received.
    View view;
    target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    target.headBgView = Utils.findRequiredView(source, R.id.headBgView, "field 'headBgView'");
    target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
    target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
    // The pattern for a clickable view is to find it, cast it into the activity field, remember it
    // for unbind, then attach the listener. All four steps act on one lookup.
    view = Utils.findRequiredView(source, R.id.bookCoverFrameLayout, "field 'bookCoverFrameLayout' and method 'onClick'");
    target.bookCoverFrameLayout = Utils.castView(view, R.id.bookCoverFrameLayout, "field 'bookCoverFrameLayout'", FrameLayout.class);
    bookCoverClickView = view;
    // Butter Knife's debouncing listener ignores further clicks on any debounced view until the
    // main thread re-enables clicking. A fast double tap on the cover, or a tap on two of these
    // views at once, therefore reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this constructor forwards to the same target.onClick, so the activity
        // must tell the clicked views apart by the View passed in, for example by its id.
        target.onClick(v);
      }
    });
    target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
    target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
    target.wantReadImageView = Utils.findRequiredViewAsType(source, R.id.wantReadImageView, "field 'wantReadImageView'", ImageView.class);
    target.wantReadTextView = Utils.findRequiredViewAsType(source, R.id.wantReadTextView, "field 'wantReadTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wantReadLinearLayout, "field 'wantReadLinearLayout' and method 'onClick'");
    target.wantReadLinearLayout = Utils.castView(view, R.id.wantReadLinearLayout, "field 'wantReadLinearLayout'", LinearLayout.class);
    wantReadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.addCartImageView = Utils.findRequiredViewAsType(source, R.id.addCartImageView, "field 'addCartImageView'", ImageView.class);
    target.addCartTextView = Utils.findRequiredViewAsType(source, R.id.addCartTextView, "field 'addCartTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addCartLinearLayout, "field 'addCartLinearLayout' and method 'onClick'");
    target.addCartLinearLayout = Utils.castView(view, R.id.addCartLinearLayout, "field 'addCartLinearLayout'", LinearLayout.class);
    addCartClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.wantCartLinearLayout = Utils.findRequiredViewAsType(source, R.id.wantCartLinearLayout, "field 'wantCartLinearLayout'", LinearLayout.class);
    // Here the text view itself is the click target, unlike the read-state rows above and below,
    // where the enclosing LinearLayout receives the click.
    view = Utils.findRequiredView(source, R.id.isReadingTextView, "field 'isReadingTextView' and method 'onClick'");
    target.isReadingTextView = Utils.castView(view, R.id.isReadingTextView, "field 'isReadingTextView'", TextView.class);
    isReadingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.hasReadTextView = Utils.findRequiredViewAsType(source, R.id.hasReadTextView, "field 'hasReadTextView'", TextView.class);
    target.hasReadRatingBar = Utils.findRequiredViewAsType(source, R.id.hasReadRatingBar, "field 'hasReadRatingBar'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id.hasReadLinearLayout, "field 'hasReadLinearLayout' and method 'onClick'");
    target.hasReadLinearLayout = Utils.castView(view, R.id.hasReadLinearLayout, "field 'hasReadLinearLayout'", LinearLayout.class);
    hasReadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.readStatusLinearLayout = Utils.findRequiredViewAsType(source, R.id.readStatusLinearLayout, "field 'readStatusLinearLayout'", LinearLayout.class);
    // These two ids use underscores and are looked up directly under source like every other id,
    // so they must exist in the activity's layout and not only inside some separately inflated
    // view.
    target.expandableText = Utils.findRequiredViewAsType(source, R.id.expandable_text, "field 'expandableText'", TextView.class);
    target.expandCollapse = Utils.findRequiredViewAsType(source, R.id.expand_collapse, "field 'expandCollapse'", ImageButton.class);
    target.bookDescExpandableTextView = Utils.findRequiredViewAsType(source, R.id.bookDescExpandableTextView, "field 'bookDescExpandableTextView'", ExpandableTextView.class);
    target.sellerNameTextView = Utils.findRequiredViewAsType(source, R.id.sellerNameTextView, "field 'sellerNameTextView'", TextView.class);
    target.sellerPriceTextView = Utils.findRequiredViewAsType(source, R.id.sellerPriceTextView, "field 'sellerPriceTextView'", TextView.class);
    target.sellerDesTextView = Utils.findRequiredViewAsType(source, R.id.sellerDesTextView, "field 'sellerDesTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sellerInfoRelativeLayout, "field 'sellerInfoRelativeLayout' and method 'onClick'");
    target.sellerInfoRelativeLayout = Utils.castView(view, R.id.sellerInfoRelativeLayout, "field 'sellerInfoRelativeLayout'", RelativeLayout.class);
    sellerInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.modifyFlagTextView, "field 'modifyFlagTextView' and method 'onClick'");
    target.modifyFlagTextView = Utils.castView(view, R.id.modifyFlagTextView, "field 'modifyFlagTextView'", TextView.class);
    modifyFlagClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tagsGroupView = Utils.findRequiredViewAsType(source, R.id.tagsGroupView, "field 'tagsGroupView'", RandomTextGroupView.class);
    target.flagLinearLayout = Utils.findRequiredViewAsType(source, R.id.flagLinearLayout, "field 'flagLinearLayout'", LinearLayout.class);
    target.collectRecyclerView = Utils.findRequiredViewAsType(source, R.id.collectRecyclerView, "field 'collectRecyclerView'", RecyclerView.class);
    target.recentCollectLinearLayout = Utils.findRequiredViewAsType(source, R.id.recentCollectLinearLayout, "field 'recentCollectLinearLayout'", LinearLayout.class);
    target.recyclerView1 = Utils.findRequiredViewAsType(source, R.id.recyclerView1, "field 'recyclerView1'", RecyclerView.class);
    target.recyclerView2 = Utils.findRequiredViewAsType(source, R.id.recyclerView2, "field 'recyclerView2'", RecyclerView.class);
    // The floating action button is stored as an ImageView. Any view class in the layout is
    // accepted as long as it casts to ImageView.
    view = Utils.findRequiredView(source, R.id.floatingActionButton, "field 'floatingActionButton' and method 'onClick'");
    target.floatingActionButton = Utils.castView(view, R.id.floatingActionButton, "field 'floatingActionButton'", ImageView.class);
    floatingActionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bookStatusLayout = Utils.findRequiredViewAsType(source, R.id.bookStatusLayout, "field 'bookStatusLayout'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.filterTextView, "field 'filterTextView'", TextView.class);
    target.trendHeadLayout = Utils.findRequiredViewAsType(source, R.id.trendHeadLayout, "field 'trendHeadLayout'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.trendHeadTextView = Utils.findRequiredViewAsType(source, R.id.trendHeadTextView, "field 'trendHeadTextView'", TextView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // This view gets a listener but no activity field. That is why there is no cast and the only
    // reference is publishInfoClickView, which unbind uses to detach it.
    view = Utils.findRequiredView(source, R.id.publishInfoImageView, "method 'onClick'");
    publishInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Marked CallSuper, so a subclass binding that overrides unbind has to call this version or the
   * fields and listeners here stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the field into a local so the body works on one reference even though this.target is
    // cleared at the end.
    T target = this.target;
    // A null target means unbind already completed once; calling it again is treated as a
    // lifecycle error rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops every view reference the constructor stored in the activity, so the activity no longer
    // holds the view tree after unbinding. Any activity code that touches these fields afterwards
    // sees null.
    target.customerToolBar = null;
    target.headBgView = null;
    target.bookCoverImageView = null;
    target.bookNameOnCoverTextView = null;
    target.bookCoverFrameLayout = null;
    target.bookNameTextView = null;
    target.bookAuthorTextView = null;
    target.wantReadImageView = null;
    target.wantReadTextView = null;
    target.wantReadLinearLayout = null;
    target.addCartImageView = null;
    target.addCartTextView = null;
    target.addCartLinearLayout = null;
    target.wantCartLinearLayout = null;
    target.isReadingTextView = null;
    target.hasReadTextView = null;
    target.hasReadRatingBar = null;
    target.hasReadLinearLayout = null;
    target.readStatusLinearLayout = null;
    target.expandableText = null;
    target.expandCollapse = null;
    target.bookDescExpandableTextView = null;
    target.sellerNameTextView = null;
    target.sellerPriceTextView = null;
    target.sellerDesTextView = null;
    target.sellerInfoRelativeLayout = null;
    target.modifyFlagTextView = null;
    target.tagsGroupView = null;
    target.flagLinearLayout = null;
    target.collectRecyclerView = null;
    target.recentCollectLinearLayout = null;
    target.recyclerView1 = null;
    target.recyclerView2 = null;
    target.floatingActionButton = null;
    target.bookStatusLayout = null;
    target.tabLayout = null;
    target.filterTextView = null;
    target.trendHeadLayout = null;
    target.scrollView = null;
    target.trendHeadTextView = null;
    target.appBarLayout = null;
    target.coordinatorLayout = null;

    // Each listener is removed before the reference is dropped. The anonymous listeners capture
    // target, so a view that outlived the binding would otherwise still hold and call into the
    // activity. If any of these views were null, this would throw before target is cleared.
    bookCoverClickView.setOnClickListener(null);
    bookCoverClickView = null;
    wantReadClickView.setOnClickListener(null);
    wantReadClickView = null;
    addCartClickView.setOnClickListener(null);
    addCartClickView = null;
    isReadingClickView.setOnClickListener(null);
    isReadingClickView = null;
    hasReadClickView.setOnClickListener(null);
    hasReadClickView = null;
    sellerInfoClickView.setOnClickListener(null);
    sellerInfoClickView = null;
    modifyFlagClickView.setOnClickListener(null);
    modifyFlagClickView = null;
    floatingActionClickView.setOnClickListener(null);
    floatingActionClickView = null;
    publishInfoClickView.setOnClickListener(null);
    publishInfoClickView = null;

    // Cleared last, so the binding counts as spent only after every field and listener above has
    // been released. A later unbind call then fails at the null check.
    this.target = null;
  }
}
