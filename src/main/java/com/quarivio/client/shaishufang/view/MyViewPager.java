/*
 * Before the pager handles each touch event, it asks its parent to hold off interception, so an
 * enclosing scroll container cannot take the pager's gestures.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager placed inside a scrolling parent: while a finger is on it, the parent does not take
 * the gesture, so horizontal swipes turn the pages.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            // This is true on down, move and pointer events and false on up and cancel, so the
            // parent can intercept again once the finger lifts. A pager with no parent just
            // dispatches normally.
            getParent().requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP
                    && ev.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
