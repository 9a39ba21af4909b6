/*
 * Shows read-only text chips in rows that wrap at the view's width, always left-aligned.
 * setTagList posts one addTagsItem call per string, so onMeasure and onLayout only handle
 * min(child count, list size) children. onMeasure and onLayout each work out the row breaks with
 * the same test, so the row count used for the height matches the rows actually laid out.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.util.ArrayList;
import java.util.List;

public class RandomTextGroupView extends ViewGroup {

    private int horizontalSpace = 25;//item横向间距
    private int verticalSpace = 20;//item纵向间距
    private static final int PADDING_LEFT = 0;//itemPadding
    private static final int PADDING_TOP = 0;
    /**
     * Zero until layout; onMeasure, onSizeChanged and mPreDrawListener keep it at the current
     * width, which serves as the wrap limit.
     */
    private int width = getWidth();
    private List<String> mTagList = new ArrayList<>();
    /**
     * A single instance is kept in a field so onMeasure can remove it before adding it again; it
     * never removes itself, and it returns true so drawing goes on.
     */
    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            RandomTextGroupView.this.width = RandomTextGroupView.this.getMeasuredWidth();
            return true;
        }
    };

    public RandomTextGroupView(Context context) {
        super(context);
    }

    public RandomTextGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
    }

    //获取view的宽带用来控制标签是否需要换行
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;//控件高度
        int lineNum = 1;//当前所在行数
        // Uses the width offered by the parent, so the first pass already wraps at the view's width.
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The single listener is re-registered on every measure pass, so only one stays attached.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);

        int counts = (getChildCount() > mTagList.size()) ? mTagList.size() : getChildCount();//子元素个数
        for (int i = 0; i < counts; i++) {
             getChildAt(i).measure(getChildAt(i).getLayoutParams().width, getChildAt(i).getLayoutParams().height);
        }

        int curLineWidth = PADDING_LEFT;
        for (int i = 0; i < counts; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();//子元素的宽度
            int childHeight = child.getMeasuredHeight();//子元素的高度

            SSFLog.e("==width", childWidth + "");
            SSFLog.e("==height", childHeight + "");
            // Example: width 300, spacing 25, widths 100, 150, 80. After chip 0 the line is 125,
            // and 125+150 = 275 fits; after chip 1 it is 300, and 300+80 = 380 does not fit, so
            // lineNum becomes 2 and chip 2 starts the new line.
            curLineWidth += childWidth + horizontalSpace;//当前行子元素最大宽度
            if (i < counts - 1) {
                int nextChildWidth = getChildAt(i + 1).getMeasuredWidth();
                if (curLineWidth + nextChildWidth > width) {//当当前行的最大宽度加上下一个元素的宽度大于控件的宽度时，就换行
                    lineNum++;
                    curLineWidth = PADDING_LEFT;
                }
            }
            // Height is recomputed on each pass from the current chip, so the final value uses the
            // last chip's height: with 40-pixel chips and spacing 20, two lines give 40*2 + 20 =
            // 100. With no children it stays 0.
            if (lineNum == 1) {
                height = childHeight;
            } else if (lineNum > 1) {
                height = childHeight * lineNum + ((lineNum - 1) * verticalSpace);
            }
        }
        // Width is 100 pixels unless the parent gives an exact width.
        setMeasuredDimension(measureSize(100, widthMeasureSpec), measureSize(height, heightMeasureSpec));
    }

    //自定义尺寸：尺寸本身、受父控件影响的尺寸（当前是什么、显示形式）
    private int measureSize(int defaultSize, int measureSpec) {
        //1.默认宽高（自定义的宽高）
        int result = defaultSize;
        //2.测量模式：Specmode（显示形式：当前是什么状态）
        int specMode = MeasureSpec.getMode(measureSpec);
        //3.当前大小，以来父级试图，父级试图给的大小
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left;//标签组件左边坐标
        int top;//标签组件上边坐标

        int counts = (getChildCount() > mTagList.size()) ? mTagList.size() : getChildCount();//子元素个数
        left = PADDING_LEFT;
        top = PADDING_TOP;
        for (int i = 0; i < counts; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();//子元素的宽度
            int childHeight = child.getMeasuredHeight();//子元素的高度

            child.layout(left, top, left + childWidth, top + childHeight);
            // left now ends with a trailing horizontalSpace, the same sum onMeasure keeps in
            // curLineWidth, so both methods break before the same chip.
            left = left + childWidth + horizontalSpace;
            if (i < counts - 1) {
                int childLeft = left + getChildAt(i + 1).getMeasuredWidth();
                if (childLeft > width) {
                    // A new row moves down by the current chip's height plus verticalSpace and
                    // restarts at PADDING_LEFT.
                    top = top + childHeight + verticalSpace;
                    left = PADDING_LEFT;
                }
            }
        }

    }

    public void setTagList(List<String> tags) {
        removeAllViews();
        // Keeps the caller's list itself, not a copy, so outside changes to it affect the count
        // cap. A null list is stored as an empty list.
        this.mTagList = (tags != null) ? tags : new ArrayList<String>();
        if (mTagList != null) {
            for (int i = 0; i < mTagList.size(); i++) {
                final String tag = mTagList.get(i);
                post(new Runnable() {
                    @Override
                    public void run() {
                        addTagsItem(tag);
                    }
                });
            }
        }
    }

    private void addTagsItem(final String tag) {
        // Inflated without a parent; wrap-content params are given at addView instead.
        View layoutTag = LayoutInflater.from(getContext()).inflate(R.layout.nodelete_tags_item, null);
        TextView textView = (TextView) layoutTag.findViewById(R.id.tagNameTextView);
        textView.setText(tag);
        this.addView(layoutTag, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

}
