/*
 * Fades a Toolbar's background from transparent to opaque as the content under it scrolls.
 * onNestedScroll adds each consumed vertical scroll to offset, which is never reset, and maps it
 * linearly onto alpha 0 to 255 between startOffset and endOffset.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.SSFLog;

public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior<Toolbar> {
    private static final String TAG = "ToolbarAlphaBehavior";

    private Context context;
    /**
     * Running sum of consumed dy across all nested scrolls; scrolling back up subtracts from it.
     */
    private int offset = 0;
    private int startOffset = 0;//偏移量开始值
    private int endOffset = 0;//偏移量结束值
    public ToolbarAlphaBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 方法的返回值决定了是否能够捕获当前滑动行为
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        SSFLog.v(TAG, "onStartNestedScroll");
        return true;
    }

    /**
     * 根据累计的滑动偏移量设置Toolbar背景透明度
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, Toolbar child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        SSFLog.v(TAG, String.valueOf(dyConsumed));
        SSFLog.v(TAG, String.valueOf(dyUnconsumed));
        int alpha = 0;
        startOffset = 0;
        // The fade range ends where the header's height minus the toolbar's height is reached;
        // e.g. a 300 px header and a 100 px toolbar give 200.
        endOffset = context.getResources().getDimensionPixelOffset(R.dimen.header_height) - child.getHeight();
        offset += dyConsumed;

        if (offset <= startOffset){
            alpha = 0;
            child.getBackground().setAlpha(alpha);
        } else if (offset > startOffset && offset < endOffset){
            // With offset 50 and endOffset 200, distance is 0.25 and alpha rounds 63.75 to 64. If
            // endOffset is 0 or less, this branch never runs and any positive offset jumps
            // straight to 255.
            float distance = (float) (offset - startOffset) / endOffset;
            alpha = Math.round(distance * 255);
            child.getBackground().setAlpha(alpha);

        } else if (offset >= endOffset){
            alpha = 255;
            child.getBackground().setAlpha(alpha);
        }

    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, Toolbar child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, Toolbar child, View target,
                                    float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }
}
