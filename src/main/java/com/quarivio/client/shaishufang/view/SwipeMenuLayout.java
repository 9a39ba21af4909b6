/*
 * Lays out the content at full width with the menu children past its right edge, then reveals the
 * menu by scrolling the whole layout sideways. scrollX 0 means closed and the summed menu width
 * means fully open. onInterceptTouchEvent takes a gesture once it moves sideways past the touch
 * slop, and onTouchEvent follows the finger and snaps open or shut on release. The Scroller
 * animates that snap through computeScroll.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row whose first child is the content and whose other children are a menu lying to its
 * right; a swipe to the left reveals the menu, a swipe to the right or smoothClose hides it.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Drives the open and close animation and is read each frame in computeScroll.
     */
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * downX is where the gesture began and is used for the slop test; lastX is the previous
     * position and is used for incremental scrolling.
     */
    private float downX;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sums the measured widths of every child after the first, so the result is valid only after a
     * measure pass. It is 0 when there is no menu, which clamps the row in place.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children take their natural width and exactly the content's height, so every
            // menu button matches the row height.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content fills the layout's width. Each menu child follows at its measured width,
            // placed past the right edge until it is scrolled in.
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Once dragging starts, the enclosing list may not intercept, so a vertical
                    // scroll cannot cancel the swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent. lastX is not updated
        // during the slop check, so the first scroll there covers the whole distance since the
        // down, slop included.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claiming the down keeps the move and up events coming even when no child takes
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving left raises scrollX: at 50, with the finger 30px left of lastX, the
                // target is 80. The target is then clamped between 0 and the menu width.
                int scrollX = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(getMenuWidth(), scrollX)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps to the nearer end: with a 200px menu, 120 opens and 90 closes.
                if (getScrollX() > getMenuWidth() / 2) {
                    smoothExpand();
                } else {
                    smoothClose();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void smoothExpand() {
        // Animates from the current offset to the menu width; invalidate starts the drawing that
        // runs computeScroll.
        scroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0);
        invalidate();
    }

    public void smoothClose() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Called on each draw. Every step scrolls and invalidates again until the Scroller reports
        // it has finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }
}
