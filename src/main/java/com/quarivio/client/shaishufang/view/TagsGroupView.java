/*
 * Shows removable tag chips for TagModel entries in rows that wrap at the view's width, with
 * onMeasure and onLayout using the same row-break test. Chips come either from setTagList, which
 * posts each addition, or from addTag and addWords, which add at once. removeTag and
 * removeTagByName remove child i together with list entry i, so they rely on mTagList and the
 * child views being in the same order. Tapping a chip's text or its remove icon only calls the
 * registered listeners; the chip stays until the caller removes it.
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
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.util.ArrayList;
import java.util.List;

public class TagsGroupView extends ViewGroup {

    private int horizontalSpace = 25;//item横向间距
    private int verticalSpace = 20;//item纵向间距
    private static final int PADDING_LEFT = 0;//itemPadding
    private static final int PADDING_TOP = 0;
    /**
     * Zero before layout; onMeasure, onSizeChanged and the pre-draw listener keep it at the
     * current width.
     */
    private int width = getWidth();
    private List<TagModel> mTagList = new ArrayList<>();

    /**
     * Each listener may be null; a tap then does nothing for that listener.
     */
    private OnWordClickListener mOnWordClickListener;
    private OnRemoveClickListener mRemoveClickListener;
    private OnTagRemoveListener mTagRemoveListener;

    public TagsGroupView(Context context) {
        super(context);
    }

    public TagsGroupView(Context context, AttributeSet attrs) {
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
        // Uses the width offered by the parent, and adds a pre-draw listener that removes itself
        // after one run.
        width = MeasureSpec.getSize(widthMeasureSpec);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TagsGroupView.this.width = TagsGroupView.this.getMeasuredWidth();
                TagsGroupView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // setTagList adds chips by posted runnables, so the children can lag behind the list;
        // taking the smaller count keeps getChildAt in range.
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
            // curLineWidth includes a trailing horizontalSpace, the same sum onLayout keeps in
            // left, so both methods break before the same chip.
            curLineWidth += childWidth + horizontalSpace;//当前行子元素最大宽度
            if (i < counts - 1) {
                int nextChildWidth = getChildAt(i + 1).getMeasuredWidth();
                if (curLineWidth + nextChildWidth > width) {//当当前行的最大宽度加上下一个元素的宽度大于控件的宽度时，就换行
                    lineNum++;
                    curLineWidth = PADDING_LEFT;
                }
            }
            // The final height uses the last chip's height times the number of lines, plus the
            // gaps between them; with no children it stays 0.
            if (lineNum == 1) {
                height = childHeight;
            } else if (lineNum > 1) {
                height = childHeight * lineNum + ((lineNum - 1) * verticalSpace);
            }
        }
        // Width here is the offered spec size rather than a fixed default, so under AT_MOST the
        // view takes all the width the parent allows.
        setMeasuredDimension(measureSize(width, widthMeasureSpec), measureSize(height, heightMeasureSpec));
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

    /**
     * Appends to mTagList and adds the view at once rather than posting it; list indices match
     * child indices only if chips posted by an earlier setTagList have already been added.
     */
    public void addTag(TagModel tag) {
        mTagList.add(tag);
        addTagsItem(tag);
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
            left = left + childWidth + horizontalSpace;
            if (i < counts - 1) {
                int childLeft = left + getChildAt(i + 1).getMeasuredWidth();
                if (childLeft > width) {
                    top = top + childHeight + verticalSpace;
                    left = PADDING_LEFT;
                }
            }
        }

    }

    public void setOnWordClickListener(OnWordClickListener onWordClickListener) {
        this.mOnWordClickListener = onWordClickListener;
    }

    public void setOnRemoveClickListener(OnRemoveClickListener removeClickListener) {
        this.mRemoveClickListener = removeClickListener;
    }

    public interface OnWordClickListener {
        void onWordClicked(View view);
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(TagModel tag);
    }

    public void setOnTagRemoveListener(OnTagRemoveListener tagRemoveListener) {
        this.mTagRemoveListener = tagRemoveListener;
    }

    /**
     * Told of a tap on a tag's remove button with the tag's view, whose tag is the TagModel.
     */
    public interface OnTagRemoveListener {
        void OnTagRemove(View view);
    }

    /**
     * Each tag goes through addTag, so its view appears immediately, in list order.
     */
    public void addWords(List<TagModel> tags) {
        for (TagModel tag : tags) {
            addTag(tag);
        }
    }

    public void setTagList(List<TagModel> tags) {
        removeAllViews();
        // Keeps the caller's list itself, so addTag, addWords and the remove methods also change
        // that list.
        this.mTagList = tags;
        if (mTagList != null) {
            for (int i = 0; i < tags.size(); i++) {
                final TagModel tag = mTagList.get(i);
                post(new Runnable() {
                    @Override
                    public void run() {
                        addTagsItem(tag);
                    }
                });
            }
        }
    }

    private void addTagsItem(final TagModel tag) {
        // Inflated without a parent; wrap-content params are set at addView instead.
        View layoutTag = LayoutInflater.from(getContext()).inflate(R.layout.tags_item, null);
        TextView textView = (TextView) layoutTag.findViewById(R.id.tagNameTextView);
        textView.setText(tag.getName());
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word listener gets the tapped TextView, not the chip's root view.
                if (mOnWordClickListener != null) {
                    mOnWordClickListener.onWordClicked(v);
                }
            }
        });
        // The chip's root view carries its TagModel, which an OnTagRemove listener can read back
        // with getTag().
        layoutTag.setTag(tag);
        layoutTag.findViewById(R.id.removeTagImageView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both remove listeners are told, the model listener first; the tap itself does
                // not remove the chip, so a listener has to call removeTag or removeTagByName.
                if (mRemoveClickListener != null) {
                    mRemoveClickListener.onRemoveClick(tag);
                }
                if (mTagRemoveListener != null) {
                    mTagRemoveListener.OnTagRemove(layoutTag);
                }
            }
        });
        this.addView(layoutTag, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeTag(TagModel tag) {
        for (int i = 0; i < mTagList.size(); i++) {
            // Matches by name rather than identity and stops at the first match; child i is
            // removed along with entry i, which assumes the two are in the same order.
            if(mTagList.get(i).getName().equals(tag.getName())){
                mTagList.remove(i);
                removeViewAt(i);
                invalidate();
                return;
            }
        }
    }

    /**
     * Works like removeTag but takes the name directly; a name with no match changes nothing.
     */
    public void removeTagByName(String tagName) {
        for (int i = 0; i < mTagList.size(); i++) {
            if(mTagList.get(i).getName().equals(tagName)){
                mTagList.remove(i);
                removeViewAt(i);
                return;
            }
        }
    }
}
