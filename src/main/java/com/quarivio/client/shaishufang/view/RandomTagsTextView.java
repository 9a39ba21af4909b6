/*
 * Lays out one clickable TextView per TagModel as tags that flow left to right, wrapping to a new
 * row when the next tag would pass the known width. Children are added through post and tags with
 * null or empty names get no view, so measuring and layout only handle the first min(child count,
 * list size) children. onMeasure and onLayout use the same wrapping rule, so the measured height
 * matches the placed rows, and taps go to the single OnWordClickListener. addWordsMore skips
 * incoming tags whose names already appear.
 */
package com.quarivio.client.shaishufang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TagModel;

import java.util.ArrayList;
import java.util.List;

public class RandomTagsTextView extends ViewGroup {
	
	public static final int TAG_KEY_COLOR = R.string.tag_color;		//标签背景颜色
	public static final int TAG_KEY_TEXT = R.string.tag_text;		//标签的文字
	private static final int PADDING_LEFT = 0;					//ViewGroup的左padding
	private static final int PADDING_TOP = 0;

	private int horizontalSpace = 25;							//子元素水平间距
	private int verticalSpace = 20;								//子元素竖直间距
	/**
	 * getWidth is 0 during construction; wrapping depends on width being refreshed in onMeasure,
	 * onSizeChanged and the pre-draw listener.
	 */
	private int width = getWidth();
	
	public RandomTagsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RandomTagsTextView(Context context) {
		super(context);
		init();
	}
	
	//子元素水平方向间距的setter方法
	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}
	//子元素竖直方向间距的setter方法
	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}
	
	private void init() {
		
	}
	/**
	 * 按位置返回标签颜色
	 */
	public int getColor(int position) {
		int color = 0xffd9ccff;
		switch (position) {
		case 0:
			color = 0xffd9ccff;
			break;
		case 1:
			color = 0xffd3ffb0;
			break;
		case 2:
			color = 0xffbeccff;
			break;
		case 3:
			color = 0xffffd3a0;
			break;
		case 4:
			color = 0xffebff8e;
			break;
		case 5:
			color = 0xffffd5e4;
			break;
		case 6:
			color = 0xffbee9ff;
			break;
		case 7:
			color = 0xffd4d4d4;
			break;
		case 9:
			color = 0xffd3ffb0;
			break;
		case 10:
			color = 0xffbeccff;
			break;
		}
		return color;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		// A pre-draw listener is registered on every measure pass and removes itself when it runs.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		    @Override
		    public boolean onPreDraw() {
		        width = getMeasuredWidth();
		        // Removing itself keeps the per-measure registrations from piling up; each one
		        // only copies the measured width into width before the draw.
		        getViewTreeObserver().removeOnPreDrawListener(this);
		               return true;
		    }
		 });
		// 遍历所有子View
		int size = 0;
		if (getChildCount() > objsList.size()) {
			size = objsList.size();
		} else {
			size = getChildCount();
		}
		for (int i = 0; i < size; i++) {
			View childView = getChildAt(i);
			childView.measure(
					childView.getLayoutParams().width,
					childView.getLayoutParams().height);// 设置孩子的具体尺寸
		}
		int lineWidth = 0;
		int totalHeight = 0;
		int row = 1;
		for (int i = 0; i < size; i++) {
			View childView = getChildAt(i);
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
            
            // For width 300, children 100 wide and spacing 25, the running width goes 125, then
            // 250; 250 + 100 = 350 passes 300, so the third child starts row two at running width
            // 0.
            lineWidth += childWidth + horizontalSpace;// 不足换行的情况
			if (i < (size-1)) {
			int nextWidth = getChildAt(i+1).getMeasuredWidth();
			if (lineWidth + nextWidth > width) {
				lineWidth = 0;
				
				row++;
			}
			}
			if (row == 1) {
				totalHeight = childHeight;
			} else if (row > 1) {
				// All rows count the current child's height: two rows of 40 with spacing 20 give
				// 100. With no children the height is 0.
				totalHeight = row*childHeight + ((row - 1) * verticalSpace );
			}
		}//forEnd
		// Width follows the spec only in EXACTLY mode and is 100 otherwise; AT_MOST also returns
		// the default without capping it.
		int viewWidth = measureSize(100, widthMeasureSpec);
		setMeasuredDimension(viewWidth, measureSize(totalHeight, heightMeasureSpec));
	}
	/**
	 * 根据测量值进行测量模式来重新设置测量值
	 * @param defaultSize 预设测量值
	 * @param measureSpec 测量模式
	 * @return
	 */
	private int measureSize(int defaultSize, int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);	// 测量模式
		int specSize = MeasureSpec.getSize(measureSpec);// 测量值
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:	// 未指定模式，直接用预设值
			break;
		case MeasureSpec.EXACTLY:		// 确定模式，直接用测量值
			defaultSize = specSize;
			break;
		case MeasureSpec.AT_MOST:		// 上限模式
			break;
		default:
			defaultSize = 0;
			break;
		}
		return defaultSize;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = 0;
		if (getChildCount() > objsList.size()) {
			size = objsList.size();
		} else {
			size = getChildCount();
		}
		int left = PADDING_LEFT;		// ViewGroup的左内填充
		int top = PADDING_TOP;			// ViewGroup的上内填充
		int right = 0;
		int bottom = 0;
		int row = 1;
		for (int i = 0; i < size; i++) {
			View childView = getChildAt(i);
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			right = left + childWidth;
			bottom = top + childHeight;
			childView.layout(left, top, right, bottom);// 子View进行布局
			
			left += childWidth + horizontalSpace;
			if (i < (size - 1)) {
			int nextWidth = getChildAt(i+1).getMeasuredWidth();		
			if (left + nextWidth > width) {
				left = PADDING_LEFT;
				top = top+childHeight+verticalSpace;
				
				row++;
			}
			}
		}
	}
	
	/**
	 * 监听Word的点击事件
	 * 		类似ListView的setOnItemClickListener
	 * @param mOnWordClickListener
	 */
	public void setOnWordClickListener(OnWordClickListener mOnWordClickListener) {
		this.mOnWordClickListener = mOnWordClickListener;
	}
	
	
	private OnWordClickListener mOnWordClickListener;	// Word的点击监听接口
	
	public interface OnWordClickListener {
		public void onWordClicked(View view);			// 点击事件响应回调
	}
	
	private OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnWordClickListener != null) {
				mOnWordClickListener.onWordClicked(v);
			}
		}
	};
	
	
	
	private List<TagModel> objsList = new ArrayList<TagModel>();
	public void addWords(List<TagModel> objsListNew) {
		removeAllViews();
		// The view keeps the caller's list itself, so changes the caller makes later alter what
		// measure and layout count.
		objsList = objsListNew;
		for (int i = 0; i < objsList.size(); ++i) {
			addWord(objsList.get(i),i);
		}
	}
	
	public void addWordsMore(List<TagModel> objsListNew) {
		// For each existing tag, the first incoming tag with an equal non-null name is removed
		// from objsListNew, which must therefore be mutable; breaking right after the removal
		// keeps the inner iterator from touching the changed list.
		for (TagModel icon: objsList) {
			for (TagModel iconNew: objsListNew) {
				if (icon.getName() != null && icon.getName().equals(iconNew.getName())) {				
					objsListNew.remove(iconNew);
					break;
				}
			}
		}
		for (int i = 0; i < objsListNew.size(); ++i) {
			// The remaining new tags go to the front of objsList in their own order, each coloured
			// by its index in that batch.
			objsList.add(i,objsListNew.get(i));
			addWord(objsListNew.get(i),i);
		}
	}
	
	public void refreshIcons(String name) {
		for (TagModel icon: objsList) {
			// TextUtils.equals accepts null names; only the first match is removed, the loop
			// breaks before the iterator advances again, and all views are rebuilt from the list.
			if (TextUtils.equals(icon.getName(), name)) {				
				objsList.remove(icon);
				break;
			}
		}
		addWords(objsList);
	}
	
	public void addWord(final TagModel obj,final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				addTextView(obj,position);
			}
		});
	}
	/**
	 * 1. 初始化TextView的属性
	 * 2. 设置Tag，包括了背景颜色、Text
	 * @param obj 数据源
	 */
	@SuppressLint("NewApi")
	private void addTextView(final TagModel obj,final int position) {
		TextView tv = new TextView(getContext());
		// An empty or null name adds no child while the item stays in objsList, so child indices
		// can drift from list indices after it.
		if (obj.getName() == null || obj.getName().length() < 1) {
			
		} else {
		tv.setText(obj.getName());
		tv.setTag(TAG_KEY_COLOR, getColor(position));
		tv.setTag(TAG_KEY_TEXT, obj.getName());
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(15);
		tv.setTextColor(0xff5a5b6d);
		tv.setBackgroundResource(R.drawable.iconback);
		tv.setClickable(true);
		tv.setOnClickListener(myOnClickListener);
		addView(tv, new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
		}
	}

	public void removeTextView(final int position) {
		removeViewAt(position);
	}
}
