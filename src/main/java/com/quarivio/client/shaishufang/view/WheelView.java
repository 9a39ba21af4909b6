/*
 * Keeps the items as two parallel lists, display texts and optional codes, and draws them centred
 * on currentItem, shifted by scrollOffset while a finger drags. A drag never changes currentItem.
 * Instead, getDraggedItem works out the would-be item from the offset, for highlighting and the
 * selecting callback. Only on release is that item committed through setCurrentItem, which
 * notifies change listeners, and then reported by endSelect. Row height follows the text size, and
 * the view's height is the row height times visibleItems.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quarivio.client.shaishufang.mall.entity.CityBean;
import com.quarivio.client.shaishufang.vo.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Items come either from an ArrayWheelAdapter (setAdapter) or from a list
 * of regions (setData). Dragging moves the selection; when the drag ends the new current item is
 * reported to the OnWheelChangedListeners (if it changed) and to the OnSelectListener.
 */
public class WheelView extends View {
    /**
     * codes has the same length as texts; entry i is item i's code, or null.
     */
    private List<String> texts = new ArrayList<>();
    private List<String> codes = new ArrayList<>();
    /**
     * Index of the centred item. It may be -1 after initCurrentItem, which the getters treat as no
     * selection.
     */
    private int currentItem = 0;
    private int visibleItems = 5;
    private float textSizePx;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private OnSelectListener onSelectListener;
    private float downY;
    /**
     * Vertical finger distance since the down, positive downwards. It is 0 whenever no drag is in
     * progress.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        texts.clear();
        codes.clear();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            texts.add(adapter.getItem(i));
            // Adapter items have no code, so getSelectedDistrictCode returns "" for them.
            codes.add(null);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Items from a list of vo.Region (name, code) or mall.entity.CityBean (val, key).
     */
    public void setData(List<?> data) {
        texts.clear();
        codes.clear();
        for (Object item : data) {
            if (item instanceof Region) {
                texts.add(((Region) item).getName());
                codes.add(((Region) item).getCode());
            } else if (item instanceof CityBean) {
                texts.add(((CityBean) item).getVal());
                codes.add(String.valueOf(((CityBean) item).getKey()));
            } else {
                // Any other object shows its String.valueOf text and has no code; a null entry
                // shows as "null".
                texts.add(String.valueOf(item));
                codes.add(null);
            }
        }
        invalidate();
    }

    public int getListSize() {
        return texts.size();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int sp) {
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        paint.setTextSize(textSizePx);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item and tells the changing listeners if it differs from the current one. An
     * index outside the items is ignored.
     */
    public void setCurrentItem(int index) {
        // Returning early on the same index means listeners hear only real changes.
        if (index < 0 || index >= texts.size() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    /**
     * Sets the current item without telling any listener (-1: none).
     */
    public void initCurrentItem(int index) {
        // There is no range check: any index is stored, and an out-of-range value centres no item
        // and makes the getters return "".
        currentItem = index;
        invalidate();
    }

    /**
     * Selects the item without telling any listener.
     */
    public void setDefault(int index) {
        if (index >= 0 && index < texts.size()) {
            initCurrentItem(index);
        }
    }

    /**
     * Reports the current item to the OnSelectListener as if the user had just picked it.
     */
    public void trickSelectAction() {
        if (onSelectListener != null) {
            // This is also called at the end of every drag, so endSelect fires even when the item
            // did not change.
            onSelectListener.endSelect(currentItem, getSelectedText());
        }
    }

    /**
     * Text of the current item, or "" when there is none.
     */
    public String getSelectedText() {
        if (currentItem < 0 || currentItem >= texts.size() || texts.get(currentItem) == null) {
            return "";
        }
        return texts.get(currentItem);
    }

    /**
     * Code of the current item (Region code or CityBean key), or "" when there is none.
     */
    public String getSelectedDistrictCode() {
        if (currentItem < 0 || currentItem >= codes.size() || codes.get(currentItem) == null) {
            return "";
        }
        return codes.get(currentItem);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    private int getItemHeight() {
        // Each row is two text heights: 18sp at density 3 gives 54px text and 108px rows.
        return (int) (textSizePx * 2);
    }

    /**
     * Item the wheel would settle on for the present drag.
     */
    private int getDraggedItem() {
        // Dragging down brings earlier items to the centre: with 108px rows, a 250px drag down
        // rounds to 2 rows, so item 5 becomes item 3.
        int index = currentItem - Math.round(scrollOffset / getItemHeight());
        // Clamped to the list. An empty list would give 0, but onTouchEvent returns before
        // reaching here in that case.
        return Math.max(0, Math.min(texts.size() - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five 108px rows with no padding ask for 540px, limited by the parent's spec.
        int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text on the middle line.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < texts.size(); i++) {
            // Item i sits (i - currentItem) rows from the middle, plus the live drag offset.
            float y = baseline + (i - currentItem) * itemHeight + scrollOffset;
            // Items more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight || texts.get(i) == null) {
                continue;
            }
            // The item a release would pick is drawn black, so the highlight follows the finger.
            paint.setColor(i == getDraggedItem() ? Color.BLACK : Color.GRAY);
            canvas.drawText(texts.get(i), getWidth() / 2f, y, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines bound the middle row, half a row above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is declined, which keeps getDraggedItem and texts.get away from
        // an empty list.
        if (texts.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops an enclosing scroll view from taking vertical drags away from the
                    // wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down rather than the previous move, so rounding never
                // accumulates.
                scrollOffset = event.getY() - downY;
                if (onSelectListener != null) {
                    int index = getDraggedItem();
                    // May report the same index on many moves in a row.
                    onSelectListener.selecting(index, texts.get(index));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = event.getY() - downY;
                int index = getDraggedItem();
                // Reset before committing, so the redraw shows the new item at rest rather than
                // shifted from it.
                scrollOffset = 0;
                setCurrentItem(index);
                trickSelectAction();
                invalidate();
                break;
        }
        return true;
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
