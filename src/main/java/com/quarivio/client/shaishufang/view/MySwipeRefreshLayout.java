/*
 * Stops SwipeRefreshLayout from taking a gesture once it turns mainly horizontal, so child views
 * that scroll sideways keep receiving it.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MySwipeRefreshLayout extends SwipeRefreshLayout
{

    private float startX;
    private float startY;
    private boolean mIsVpDragger;
    /**
     * Device-scaled distance a finger must travel before a move counts as a drag.
     */
    private final int mTouchSlop;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            startX = ev.getX();
            mIsVpDragger = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Once a gesture is judged horizontal, it stays with the child until the next
            // ACTION_DOWN.
            if (mIsVpDragger)
            {
                return false;
            }
            float endY = ev.getY();
            float endX = ev.getX();
            float distanceX = Math.abs(endX - startX);
            float distanceY = Math.abs(endY - startY);
            // Example: with a slop of 16, dx 30 and dy 10 mark the gesture horizontal, while dx 30
            // and dy 40 go on to the refresh logic.
            if (distanceX > mTouchSlop && distanceX > distanceY)
            {
                mIsVpDragger = true;
                return false;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsVpDragger = false;
            break;
        default:
            break;
        }
        // 横向拖动交给子 View 处理，其余情况交给 SwipeRefreshLayout 判断
        return super.onInterceptTouchEvent(ev);
    }
}
