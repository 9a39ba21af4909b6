/*
 * Draws a vertical column of index labels and, while a finger is down or moving on it, turns the
 * touch height into one of those labels. It then scrolls the attached ListView to the first tag
 * whose name equals that label and shows the label in the attached TextView. The label list, tags,
 * ListView and TextView are all supplied from outside. onDraw fills in the default labels and
 * computes the row height and top offset that onTouchEvent later reuses to turn a y coordinate
 * into a row. Touches are ignored until tags is set.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.util.INFO;

import java.util.ArrayList;
import java.util.List;

public class AlphabetIndexView extends View {

    /**
     * Labels actually drawn and hit-tested; if still null at the first draw, onDraw fills it from
     * indexArray.
     */
    public List<String> indexList;//index
    /**
     * Default labels, 28 of them; this array's length also sets the row height, so a shorter
     * custom indexList keeps the same row pitch and is centred vertically.
     */
    public String[] indexArray = {"★", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    Paint paint = null;
    ListView listView;
    TextView tvAlphabet;
    private List<TagModel> tags;
    /**
     * Row height in pixels, the view height integer-divided by 28.
     */
    private int heightPerAlp;
    /**
     * Top offset that centres the rows; onTouchEvent subtracts it from the touch y before dividing
     * by the row height.
     */
    private int length;
    private final String TAG = "AlphabetIndexView";
    private boolean isShowLog = INFO.openLog;


    public TextView getTvAlphabet() {
        return tvAlphabet;
    }

    public void setTvAlphabet(TextView tvAlphabet) {
        this.tvAlphabet = tvAlphabet;
        // Hidden from the start so the label only appears during a touch.
        tvAlphabet.setVisibility(View.GONE);
    }

    public List<TagModel> getTags() {
        return tags;
    }

    public void setTags(List<TagModel> tags) {
        this.tags = tags;
    }

    public List<String> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<String> indexList) {
        this.indexList = indexList;
        requestLayout();
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private void initPaint() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The same translucent white is restored when a touch ends.
        setBackgroundColor(0x50FFFFFF);

        paint = new Paint();
    }

    public AlphabetIndexView(Context context) {
        super(context);
        showLog("AlphabetIndexView1");
        initPaint();
    }

    public AlphabetIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showLog("AlphabetIndexView2");
        initPaint();
    }

    public AlphabetIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showLog("AlphabetIndexView3");
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        showLog("onDraw");
        int width = getWidth();
        // Example: a 570 px tall view gives 570 / 28 = 20 px per row.
        heightPerAlp = getHeight() / indexArray.length;
        if (indexList == null) {
            indexList = new ArrayList<>();
            for (int i = 0; i < indexArray.length; i++) {
                indexList.add(indexArray[i]);
            }
        }
        length = 0;
        // Example: 28 rows of 20 px fill 560 of 570 px, so the offset is (570 - 560) / 2 = 5; a
        // 10-label list would get (570 - 200) / 2 = 185.
        if ((indexList.size() * heightPerAlp) < getHeight()) {
            length = (getHeight() - (indexList.size() * heightPerAlp)) / 2;
        }

        for (int i = 0; i < indexList.size(); i++) {

            float x = width / 2 - paint.measureText(indexList.get(i)) / 2;
            // Baseline sits at the bottom of row i, e.g. row 0 at 20 + 5 = 25 with the numbers
            // above.
            float y = heightPerAlp * i + heightPerAlp + length;

            paint.setColor(Color.parseColor("#323232"));
            paint.setFakeBoldText(true);
            // Text is 60% of the row height, 12 px for 20 px rows.
            paint.setTextSize(heightPerAlp * 0.6f);

            canvas.drawText(indexList.get(i), x, y, paint);
            // Clears colour, bold and size, so each label sets them again.
            paint.reset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouch = false;
        if (tags != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    showLog("ACTION_DOWN");
                    // Example: y = 75, offset 5, rows 20 gives (75 - 5) / 20 = 3. The cast
                    // truncates toward zero, so y up to one row above the offset still maps to row
                    // 0.
                    int index = (int) ((event.getY() - length) / heightPerAlp);
                    if (index > -1 && index < indexList.size()) {
                        // An exact match on the tag name is needed; a label with no matching tag
                        // leaves the list position and the popup label as they were.
                        for (int i = 0; i < tags.size(); i++) {
                            if (indexList.get(index).equals(tags.get(i).getName())) {
                                listView.setSelection(i);

                                tvAlphabet.setVisibility(VISIBLE);
                                tvAlphabet.setText(indexList.get(index));
                                break;
                            }
                        }
                    } else if (index < 0) {
                        // A touch more than a row above the labels jumps the list to the top.
                        listView.setSelection(0);
                    }
                    setBackgroundColor(Color.LTGRAY);
                    // Returning true keeps the MOVE events of this gesture coming to this view.
                    isTouch = true;
                    break;
                default:
                    // Up, cancel and every other action hide the popup and restore the translucent
                    // background.
                    tvAlphabet.setVisibility(View.GONE);
                    setBackgroundColor(0x50FFFFFF);//前两位是透明度
                    isTouch = super.onTouchEvent(event);
                    break;
            }
        }
        return isTouch;
    }

    /**
     * The flag is read once at construction from INFO.openLog.
     */
    private void showLog(String text) {
        if (isShowLog) {
            System.out.println(TAG + "  --" + text);
        }
    }
}
