/*
 * Gates both touch entry points on canScroll. While it is false, the pager never intercepts
 * touches from its pages and reports its own touches as unhandled, so swiping does nothing.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that follows swipes only after setCanScroll(true); pages still change through
 * setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
    private boolean canScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the pager's own drag tracking never runs while scrolling is
        // off.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
