/*
 * Connects the views of the mall book detail screen to fields of a MallBookDetailActivity, and
 * routes five of those views to its onClick. The constructor looks up each view by resource ID in
 * the given source view, casts it to the declared widget type and assigns it to the target. For
 * the clickable views it also keeps its own reference and installs a debounced listener. unbind
 * reverses all of this: it nulls every target field, detaches the five listeners and drops the
 * target, after which a second unbind call fails.
 */
package com.quarivio.client.shaishufang.mall;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.ExpandableTextView;
import com.quarivio.client.shaishufang.view.LoadingLayout;

public class MallBookDetailActivity_ViewBinding<T extends MallBookDetailActivity> implements Unbinder {
    /**
     * The activity whose fields are filled in; it is non-null from construction until unbind, and
     * unbind treats null here as the sign of a repeated call.
     */
    protected T target;

    /**
     * The five views that received click listeners, kept here so unbind can still remove those
     * listeners after it has nulled the target's own fields.
     */
    private View bookCoverView;
    private View allShortCommentView;
    private View allBookExtractView;
    private View allBookCommentView;
    private View allDouBanCommentView;

    /**
     * Must run on the UI thread, after the layout has been inflated into source. Every lookup is a
     * required one, so a layout that lacks any of these IDs, or holds a view of another type under
     * one, makes construction throw instead of leaving a field null.
     */
    @UiThread
    public MallBookDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // headBgView is bound as a plain View, so no cast is done for it; the other fields are
        // cast to their widget classes.
        target.headBgView = Utils.findRequiredView(source, R.id.headBgView, "field 'headBgView'");
        target.bookCoverImageView = Utils.findRequiredViewAsType(source, R.id.bookCoverImageView, "field 'bookCoverImageView'", ImageView.class);
        target.bookNameOnCoverTextView = Utils.findRequiredViewAsType(source, R.id.bookNameOnCoverTextView, "field 'bookNameOnCoverTextView'", TextView.class);
        View view;
        // A clickable view is found once into the shared local view, cast for the field, and
        // stored separately; the same object serves as the activity field, the listener host and
        // the handle unbind uses.
        view = Utils.findRequiredView(source, R.id.bookCoverFrameLayout, "field 'bookCoverFrameLayout' and method 'onClick'");
        target.bookCoverFrameLayout = Utils.castView(view, R.id.bookCoverFrameLayout, "field 'bookCoverFrameLayout'", FrameLayout.class);
        bookCoverView = view;
        // All five listeners call the same target.onClick with the clicked view, so that one
        // method receives clicks from the cover and from each of the four links below;
        // DebouncingOnClickListener drops repeat taps that arrive before it re-enables itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.bookNameTextView = Utils.findRequiredViewAsType(source, R.id.bookNameTextView, "field 'bookNameTextView'", TextView.class);
        target.bookAuthorTextView = Utils.findRequiredViewAsType(source, R.id.bookAuthorTextView, "field 'bookAuthorTextView'", TextView.class);
        target.expandableText = Utils.findRequiredViewAsType(source, R.id.expandable_text, "field 'expandableText'", TextView.class);
        target.expandCollapse = Utils.findRequiredViewAsType(source, R.id.expand_collapse, "field 'expandCollapse'", ImageButton.class);
        target.bookDescExpandableTextView = Utils.findRequiredViewAsType(source, R.id.bookDescExpandableTextView, "field 'bookDescExpandableTextView'", ExpandableTextView.class);
        target.publishHouseTextView = Utils.findRequiredViewAsType(source, R.id.publishHouseTextView, "field 'publishHouseTextView'", TextView.class);
        target.publishDateTextView = Utils.findRequiredViewAsType(source, R.id.publishDateTextView, "field 'publishDateTextView'", TextView.class);
        target.publishCoverTextView = Utils.findRequiredViewAsType(source, R.id.publishCoverTextView, "field 'publishCoverTextView'", TextView.class);
        target.bookCategoryTextView = Utils.findRequiredViewAsType(source, R.id.bookCategoryTextView, "field 'bookCategoryTextView'", TextView.class);
        target.publishTimeTextView = Utils.findRequiredViewAsType(source, R.id.publishTimeTextView, "field 'publishTimeTextView'", TextView.class);
        target.bookInfoLayout = Utils.findRequiredViewAsType(source, R.id.bookInfoLayout, "field 'bookInfoLayout'", LinearLayout.class);
        target.shortCommentContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.shortCommentContainerLinearLayout, "field 'shortCommentContainerLinearLayout'", LinearLayout.class);
        // The short comment section gets a container, a clickable link and an outer layout; the
        // same group of three repeats for extracts, book comments and douban comments below, and
        // each link is wired like the cover.
        view = Utils.findRequiredView(source, R.id.allShortCommendTextView, "field 'allShortCommendTextView' and method 'onClick'");
        target.allShortCommendTextView = Utils.castView(view, R.id.allShortCommendTextView, "field 'allShortCommendTextView'", TextView.class);
        allShortCommentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.shortCommentLinearLayout = Utils.findRequiredViewAsType(source, R.id.shortCommentLinearLayout, "field 'shortCommentLinearLayout'", LinearLayout.class);
        target.bookExtractContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.bookExtractContainerLinearLayout, "field 'bookExtractContainerLinearLayout'", LinearLayout.class);
        // Extract link, wired the same way and tracked in allBookExtractView for unbind.
        view = Utils.findRequiredView(source, R.id.allBookExtractTextView, "field 'allBookExtractTextView' and method 'onClick'");
        target.allBookExtractTextView = Utils.castView(view, R.id.allBookExtractTextView, "field 'allBookExtractTextView'", TextView.class);
        allBookExtractView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.bookExtractLinearLayout = Utils.findRequiredViewAsType(source, R.id.bookExtractLinearLayout, "field 'bookExtractLinearLayout'", LinearLayout.class);
        target.bookCommentContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.bookCommentContainerLinearLayout, "field 'bookCommentContainerLinearLayout'", LinearLayout.class);
        // Book comment link, wired the same way and tracked in allBookCommentView for unbind.
        view = Utils.findRequiredView(source, R.id.allBookCommentTextView, "field 'allBookCommentTextView' and method 'onClick'");
        target.allBookCommentTextView = Utils.castView(view, R.id.allBookCommentTextView, "field 'allBookCommentTextView'", TextView.class);
        allBookCommentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.bookCommentLinearLayout = Utils.findRequiredViewAsType(source, R.id.bookCommentLinearLayout, "field 'bookCommentLinearLayout'", LinearLayout.class);
        target.doubanCommentContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.doubanCommentContainerLinearLayout, "field 'doubanCommentContainerLinearLayout'", LinearLayout.class);
        // Douban comment link, the last of the five clickable views, tracked in
        // allDouBanCommentView.
        view = Utils.findRequiredView(source, R.id.allDouBanCommentTextView, "field 'allDouBanCommentTextView' and method 'onClick'");
        target.allDouBanCommentTextView = Utils.castView(view, R.id.allDouBanCommentTextView, "field 'allDouBanCommentTextView'", TextView.class);
        allDouBanCommentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.doubanCommentLinearLayout = Utils.findRequiredViewAsType(source, R.id.doubanCommentLinearLayout, "field 'doubanCommentLinearLayout'", LinearLayout.class);
        // The scroll, refresh, loading and toolbar views are only assigned; this binding attaches
        // no listener to them.
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", NestedScrollView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", LoadingLayout.class);
        target.customerToolBar = Utils.findRequiredViewAsType(source, R.id.customerToolBar, "field 'customerToolBar'", CustomerToolBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws, so each binding can be unbound only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields lets the activity drop its references to the view tree; any activity
        // code that reads these fields after unbind sees null.
        target.headBgView = null;
        target.bookCoverImageView = null;
        target.bookNameOnCoverTextView = null;
        target.bookCoverFrameLayout = null;
        target.bookNameTextView = null;
        target.bookAuthorTextView = null;
        target.expandableText = null;
        target.expandCollapse = null;
        target.bookDescExpandableTextView = null;
        target.publishHouseTextView = null;
        target.publishDateTextView = null;
        target.publishCoverTextView = null;
        target.bookCategoryTextView = null;
        target.publishTimeTextView = null;
        target.bookInfoLayout = null;
        target.shortCommentContainerLinearLayout = null;
        target.allShortCommendTextView = null;
        target.shortCommentLinearLayout = null;
        target.bookExtractContainerLinearLayout = null;
        target.allBookExtractTextView = null;
        target.bookExtractLinearLayout = null;
        target.bookCommentContainerLinearLayout = null;
        target.allBookCommentTextView = null;
        target.bookCommentLinearLayout = null;
        target.doubanCommentContainerLinearLayout = null;
        target.allDouBanCommentTextView = null;
        target.doubanCommentLinearLayout = null;
        target.scrollview = null;
        target.swipeRefreshLayout = null;
        target.loadingLayout = null;
        target.customerToolBar = null;

        // Listeners are cleared through the kept references rather than through the target fields,
        // which were just nulled above; removing them also drops each listener's captured
        // reference to the target.
        bookCoverView.setOnClickListener(null);
        bookCoverView = null;
        allShortCommentView.setOnClickListener(null);
        allShortCommentView = null;
        allBookExtractView.setOnClickListener(null);
        allBookExtractView = null;
        allBookCommentView.setOnClickListener(null);
        allBookCommentView = null;
        allDouBanCommentView.setOnClickListener(null);
        allDouBanCommentView = null;

        // Cleared last; it is also the flag that the check at the top of this method reads.
        this.target = null;
    }
}
