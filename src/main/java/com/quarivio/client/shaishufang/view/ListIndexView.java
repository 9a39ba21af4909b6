/*
 * Draws the 27 letters in equal bands down its height and maps a touch's y position to one band on
 * every down and move. The chosen letter goes to showLetter, which shows it in the paired text
 * view and scrolls whichever lists are set. A ListView and a RecyclerView can both be paired at
 * once, and both then scroll. Each pairing is made through a setter, and any of them may be left
 * unset.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.personal.entity.TagsItem;

import java.util.List;

/**
 * Column of index letters (#, A to Z) beside a list. Touching a letter shows it in the paired text
 * view and scrolls the list to the first row of that letter: a ListView whose rows' letters were
 * given by setListContent, or a RecyclerView of tags whose title rows are named by their letter.
 */
public class ListIndexView extends View {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private List<String> listContent;
    private RecyclerView recyclerView;
    private List<TagsItem> recyclerViewData;
    private TextView indexTextView;

    public ListIndexView(Context context) {
        this(context, null);
    }

    public ListIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setPairedListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The index letter of each row of the paired ListView.
     */
    public void setListContent(List<String> listContent) {
        this.listContent = listContent;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setRecyclerViewData(List<TagsItem> data) {
        this.recyclerViewData = data;
    }

    public void setIndexTxtView(TextView textView) {
        this.indexTextView = textView;
    }

    public void setTxtView(TextView textView) {
        this.indexTextView = textView;
    }

    public void notifyDataChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal band. Drawing at the band's bottom less the descent keeps
        // letters such as Q inside their own band.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: on a 540-pixel view, y = 100 gives 100 / 540 * 27 = 5.0, which is index
                // 5, the letter E.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // A finger dragged above or below the view gives a band outside 0 to 26, so the
                // index is clamped to # or Z.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                showLetter(LETTERS[index]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexTextView != null) {
                    indexTextView.setVisibility(GONE);
                }
                // The letter popup is hidden when the finger lifts, and the list stays where it
                // scrolled.
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void showLetter(String letter) {
        if (indexTextView != null) {
            indexTextView.setText(letter);
            indexTextView.setVisibility(VISIBLE);
        }
        if (listView != null && listContent != null) {
            // indexOf finds the first row with that letter; a letter with no rows leaves the list
            // where it is.
            int position = listContent.indexOf(letter);
            if (position != -1) {
                listView.setSelection(position);
            }
        }
        if (recyclerView != null && recyclerViewData != null) {
            for (int i = 0; i < recyclerViewData.size(); i++) {
                // A tag item whose name equals the letter is taken as the title row of that group,
                // and the first match wins.
                if (letter.equals(recyclerViewData.get(i).getName())) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    // With a LinearLayoutManager the title row is put at the top with offset 0;
                    // plain scrollToPosition only brings it into view.
                    if (manager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) manager).scrollToPositionWithOffset(i, 0);
                    } else {
                        recyclerView.scrollToPosition(i);
                    }
                    break;
                }
            }
        }
    }
}
