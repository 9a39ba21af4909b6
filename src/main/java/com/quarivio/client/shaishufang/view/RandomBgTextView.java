/*
 * Lays out one clickable TextView per Icon as tags that flow left to right and wrap to a new row
 * when the next tag would pass the known width. Tag views are added through post, so the data list
 * changes at once while the children follow a message-loop turn later; measuring and layout
 * therefore only handle the first min(child count, list size) children. The width used for
 * wrapping is refreshed from the measure spec, the size change callback and a pre-draw listener,
 * and onMeasure and onLayout apply the same wrapping rule so the measured height matches the
 * placed rows.
 */
package com.quarivio.client.shaishufang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.vo.Icon;

import java.util.ArrayList;
import java.util.List;

public class RandomBgTextView extends ViewGroup {
	
	public static final int TAG_KEY_COLOR = R.string.tag_color;		//标签背景颜色
	public static final int TAG_KEY_TEXT = R.string.tag_text;		//标签的文字
	private static final int PADDING_LEFT = 0;					//ViewGroup的左padding
	private static final int PADDING_TOP = 0;

	private int horizontalSpace = 25;							//子元素水平间距
	private int verticalSpace = 20;								//子元素竖直间距
	/**
	 * getWidth is still 0 during construction, so wrapping relies on the later updates of this
	 * field.
	 */
	private int width = getWidth();
	
	public RandomBgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RandomBgTextView(Context context) {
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
	
	/**
	 * Refreshes width from the measured width just before drawing and lets the draw go ahead by
	 * returning true.
	 */
	private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
	    @Override
	    public boolean onPreDraw() {
	        width = getMeasuredWidth();
	        return true;
	    }
	};
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		// The single pre-draw listener is removed before being registered again on each measure pass.
		ViewTreeObserver observer = getViewTreeObserver();
		observer.removeOnPreDrawListener(preDrawListener);
		observer.addOnPreDrawListener(preDrawListener);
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
            
            // A new row starts when the running width plus the next child's width passes width;
            // for width 300, children 100 wide and spacing 25, the running width is 125 then 250,
            // and 250 + 100 = 350 starts row two.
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
				// Height uses the current child's height for every row: two rows of 40 with
				// spacing 20 give 2*40 + 20 = 100. An empty list leaves it 0.
				totalHeight = row*childHeight + ((row - 1) * verticalSpace );
			}
		}//forEnd
		// Width is the spec size only in EXACTLY mode; otherwise it is 100.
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
	
	
	
	private List<Icon> objsList = new ArrayList<Icon>();
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it alter how many
	 * children are measured and laid out.
	 */
	public void addWords(List<Icon> objsListNew) {
		removeAllViews();
		objsList = objsListNew;
		for (int i = 0; i < objsList.size(); ++i) {
			addWord(objsList.get(i),i);
		}
	}
	
	public void addWordsMore(List<Icon> objsListNew) {
		for (int i = 0; i < objsListNew.size(); ++i) {
			// Each new item is inserted at index i, so the batch ends up at the front of the list
			// in its own order, and its colour comes from that same index.
			objsList.add(i,objsListNew.get(i));
			addWord(objsListNew.get(i),i);
		}
	}
	
	public void refreshIcons(String name) {
		for (Icon icon: objsList) {
			// Each icon name must be non-null here, or equals throws. Breaking right after the
			// removal keeps the for-each iterator from advancing over the changed list; only the
			// first match is removed, and the whole view set is then rebuilt.
			if (icon.getName().equals(name)) {				
				objsList.remove(icon);
				break;
			}
		}
		addWords(objsList);
	}
	
	public void addWord(final Icon obj,final int position) {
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
	private void addTextView(final Icon obj,final int position) {
		TextView tv = new TextView(getContext());
		tv.setText(obj.getName());
		tv.setTag(TAG_KEY_COLOR, getColor(position));
		tv.setTag(TAG_KEY_TEXT, obj.getName());
		tv.setPadding(0, 0, 0, 0);
		tv.setTextSize(17);
		// Icons whose flag is exactly the string "true" get the huangdao text colour and green
		// background; any other value, including null, gets the default style.
		if ("true".equals(obj.getIsHuangdao())) {
			tv.setTextColor(getResources().getColor(R.color.huangdao));
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.iconbackgreen));
		} else {
			tv.setTextColor(0xff333333);
			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.iconback));
		}
		
		tv.setClickable(true);
		tv.setOnClickListener(myOnClickListener);
		addView(tv, new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
	}

	public void removeTextView(final int position) {
		removeViewAt(position);
	}
}
