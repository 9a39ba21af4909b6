/*
 * Lays out selectable tag chips in wrapped rows, either centred or left-aligned, and reports how
 * many chips are selected. setTagList clears everything and posts one addTagsItem call per tag, so
 * chips arrive on later message-loop turns. For that reason onMeasure and onLayout only handle
 * min(child count, tag count) children. onMeasure splits the children into rows and stores each
 * row's start corner in mLineMap, keyed by the row's first child index; onLayout reads that map
 * and places the other chips after it, left to right. Tapping a chip toggles its selected state
 * and mSelectedTagList, which getSelectedTag turns into tag ids.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.social.entity.TagsBean;
import com.quarivio.client.shaishufang.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RandomTagGroupView extends ViewGroup {
    private OnSelectChangeListener mOnSelectChangeListener;
    private Context mContext;
    private int gravity = Gravity.CENTER;//对齐方式
    private int horizontalSpace = 0;//item横向间距
    private int verticalSpace = 0;//item纵向间距

    /**
     * Starts from getWidth(), which is zero before the first layout; onMeasure, onSizeChanged and
     * the pre-draw listener keep it at the current width, which is the wrap limit.
     */
    private int width = getWidth();//view的宽度
    private List<TagsBean> mTagList = new ArrayList<>();//所有标签
    private List<TagsBean> mSelectedTagList = new ArrayList<>();//选中的标签
    /**
     * Cleared at the start of each measure pass, so rows from an earlier width never survive;
     * onLayout treats an index with no entry as the next chip in the same row.
     */
    private Map<Integer, Position> mLineMap = new HashMap<>(); //每行第一个标签的位置

    public RandomTagGroupView(Context context) {
        this(context, null);
    }

    public RandomTagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Default 10dp gaps, converted to pixels; the setters can change them, and a change takes
        // effect on the next measure pass.
        setHorizontalSpace(DisplayUtil.dp2px(mContext, 10));
        setVerticalSpace(DisplayUtil.dp2px(mContext, 10));
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.mOnSelectChangeListener = onSelectChangeListener;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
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
        int lineChildCount = 0;//当前行子元素个数
        int lineNum = 0;//当前所在行数
        // Uses the width offered by the parent, so the first pass already wraps at the view's width.
        width = MeasureSpec.getSize(widthMeasureSpec);
        mLineMap.clear();
        // A listener is added on every measure pass and removes itself after one run.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                RandomTagGroupView.this.width = RandomTagGroupView.this.getMeasuredWidth();
                RandomTagGroupView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // Chips are added by posted runnables, so for a while there can be fewer children than
        // tags; taking the smaller count keeps getChildAt in range.
        int counts = (getChildCount() > mTagList.size()) ? mTagList.size() : getChildCount();//子元素个数
        for (int i = 0; i < counts; i++) {
             // Measure specs are made from the LayoutParams: wrap-content width up to this view's
             // width, and the fixed pixel height exactly.
             measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }

        int curLineWidth = 0;
        for (int i = 0; i < counts; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();//子元素的宽度
            int childHeight = child.getMeasuredHeight();//子元素的高度

            // curLineWidth ends with a trailing horizontalSpace after each chip, so the next chip
            // fits only if curLineWidth plus its width stays within width.
            curLineWidth += childWidth + horizontalSpace;//当前行子元素最大宽度

            if (i < counts - 1) {
                int nextChildWidth = getChildAt(i + 1).getMeasuredWidth();
                // Example: width 300, spacing 10, chip widths 100, 120, 90. After chip 0 the line
                // is 110, and 110+120 fits; after chip 1 it is 240, and 240+90 = 330 does not fit,
                // so row 1 ends with width 230, leftSpace 70 and left 35; chip 2 alone forms row 2
                // with left (300-90)/2 = 105.
                if (curLineWidth + nextChildWidth > width) {//当当前行的最大宽度加上下一个元素的宽度大于控件的宽度时，就换行
                    lineNum++;
                    int lineMaxWidth = curLineWidth - horizontalSpace;//j最终行元素最大宽度
                    int leftSpace = width - lineMaxWidth;//左边可用宽度
                    int childLeft = leftSpace / 2;//行居中布局时，每个子元素的左坐标
                    // Rows are spaced by the current chip's height; every chip is added at the
                    // same 45dp height, so all rows share one height.
                    int childTop = (lineNum - 1) * childHeight + ((lineNum - 1) * verticalSpace);//每一行不同高度
                    // Only the exact Gravity.LEFT value left-aligns; any other value, including
                    // the CENTER default, centres the row in the leftover space.
                    if (gravity == Gravity.LEFT) {
                        mLineMap.put(lineChildCount, new Position(0, childTop));
                    } else {
                        mLineMap.put(lineChildCount, new Position(childLeft, childTop));
                    }
                    curLineWidth = 0;
                    lineChildCount = i + 1;
                }
            } else if (i == counts - 1) {
                lineNum++;
                int lineMaxWidth = curLineWidth - horizontalSpace;//最终行元素最大宽度
                int leftSpace = width - lineMaxWidth;//左边可用宽度
                int childLeft = leftSpace / 2;//子元素的左坐标
                int childTop = (lineNum - 1) * childHeight + ((lineNum - 1) * verticalSpace);//每一行不同高度
                if (gravity == Gravity.LEFT) {
                    mLineMap.put(lineChildCount, new Position(0, childTop));
                } else {
                    mLineMap.put(lineChildCount, new Position(childLeft, childTop));
                }
            }
        }

        if (counts > 0) {
            View child0 = getChildAt(0);
            int firstHeight = child0.getMeasuredHeight();//子元素的高度
            // Height follows the first chip: with 45-pixel chips and verticalSpace 10, two rows
            // give 45*2 + 10 = 100. With no children the height stays 0.
            if (lineNum == 1) {
                height = firstHeight;
            } else if (lineNum > 1) {
                height = firstHeight * lineNum + ((lineNum - 1) * verticalSpace);
            }
        }

        // Width falls back to 100 pixels unless the parent gives an exact width; height is the
        // computed row height unless the parent fixes it.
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

        // AT_MOST and UNSPECIFIED both return defaultSize without clamping it to the parent's
        // limit, so the result can exceed what AT_MOST allows.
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
        left = 0;
        top = 0;
        for (int i = 0; i < counts; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();//子元素的宽度
            int childHeight = child.getMeasuredHeight();//子元素的高度

            // A row start resets both coordinates, and chips without an entry keep top and move
            // right by the previous width plus horizontalSpace. With the numbers from onMeasure,
            // chip 0 sits at (35,0), chip 1 at 35+100+10 = 145, and chip 2 jumps to 105 on row 2.
            Position childPosition = mLineMap.get(i);
            if (childPosition != null) {
                left = childPosition.getLeft();
                top = childPosition.getTop();
            }
            child.layout(left, top, left + childWidth, top + childHeight);
            left = left + childWidth + horizontalSpace;
        }

    }

    public void setTagList(List<TagsBean> tags) {
        // A null list is ignored and leaves the current chips and selection untouched.
        if (tags != null) {
            removeAllViews();
            // The new tags replace the old ones, and no tag starts selected, as no new view does.
            mTagList.clear();
            mSelectedTagList.clear();
            mTagList.addAll(tags);
            if (mTagList != null) {
                for (int i = 0; i < mTagList.size(); i++) {
                    final TagsBean tag = mTagList.get(i);
                    // Each chip is added on a later turn of the view's message queue, in list
                    // order, so the children appear only after this method returns.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            addTagsItem(tag);
                        }
                    });
                }
            }
        }
    }

    private void addTagsItem(final TagsBean tag) {
        // Inflated without a parent; the layout params are set at addView instead, with
        // wrap-content width and a fixed 45dp height.
        View layoutTag = LayoutInflater.from(getContext()).inflate(R.layout.item_pop_choose_tags, null);
        TextView textView = (TextView) layoutTag.findViewById(R.id.tagNameTextView);
        textView.setText(tag.getName());
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state lives on the TextView, and mSelectedTagList mirrors it in tap
                // order; remove drops the first entry equal to this tag.
                if (v.isSelected()) {//标签选中事件点击时
                    v.setSelected(false);
                    mSelectedTagList.remove(tag);
                } else {
                    v.setSelected(true);
                    mSelectedTagList.add(tag);
                }
                // The listener gets the count after the toggle, so deselecting the only selected
                // chip reports 0.
                if (mOnSelectChangeListener != null) {
                    mOnSelectChangeListener.onSelectChange(mSelectedTagList.size());
                }
            }
        });
        this.addView(layoutTag, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dp2px(mContext, 45)));
    }

    public int[] getSelectedTag() {
        // Ids come out in the order the chips were selected; with nothing selected the array is
        // empty.
        int[] tagsId = new int[mSelectedTagList.size()];
        for (int i = 0; i < mSelectedTagList.size(); i++) {
            Log.e("===","i=="+i);
            tagsId[i] = mSelectedTagList.get(i).getTagId();
        }
        return tagsId;
    }

    /**
     * Top-left corner of the first chip in a row, in this view's coordinates.
     */
    class Position {
        private int left;
        private int top;

        public Position(int left, int top) {
            this.left = left;
            this.top = top;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

    }

    public interface OnSelectChangeListener {
        /**
         *标签选中事件点击时回调
         *
         */
        void onSelectChange(int selectedSize);
    }
}
