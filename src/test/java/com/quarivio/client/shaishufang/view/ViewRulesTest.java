package com.quarivio.client.shaishufang.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The views' own rules: picker selection, code input completion, collapse/expand, index letter
 * lookup, initials for sorting.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void codeInputReportsTheCodeOnceEveryBoxHoldsADigit() {
        VerificationCodeInput input = new VerificationCodeInput(activity);
        final String[] reported = new String[1];
        input.setOnCompleteListener(new VerificationCodeInput.Listener() {
            @Override
            public void onComplete(String content) {
                reported[0] = content;
            }
        });
        String code = "4802";
        for (int i = 0; i < code.length() - 1; i++) {
            ((EditText) input.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        assertNull(reported[0]);
        ((EditText) input.getChildAt(3)).setText("2");
        assertEquals(code, reported[0]);
        assertEquals(code, input.getText());

        input.clearText();
        assertEquals("", input.getText());
    }

    @Test
    public void textCollapsesAndExpandsOnTap() {
        ExpandableTextView text = new ExpandableTextView(activity);
        assertTrue(text.isCollapsed());
        assertEquals(4, text.getMaxLines());
        text.performClick();
        assertFalse(text.isCollapsed());
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        text.performClick();
        assertEquals(4, text.getMaxLines());
    }

    @Test
    public void initialsSortChineseByPinyinAndOthersByThemselves() {
        assertEquals("B", PinYinHelper.changeCharBig(PinYinHelper.converterToIndex("北京")));
        assertEquals("Z", PinYinHelper.changeCharBig(PinYinHelper.converterToIndex("哲学")));
        assertEquals("A", PinYinHelper.changeCharBig(PinYinHelper.converterToIndex("apple")));
        assertEquals("1", PinYinHelper.converterToIndex("1984"));
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pickerSelectsTheDraggedItemAndReportsIt() {
        WheelView wheel = new WheelView(activity);
        wheel.setAdapter(new ArrayWheelAdapter<>(new String[]{"北京", "上海", "广州", "深圳"}));
        wheel.setCurrentItem(0);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
        final List<String> reported = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                reported.add(oldValue + ">" + newValue);
            }
        });
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                reported.add(id + ":" + text);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        // One item is as tall as a fifth of the wheel (five visible items); dragging up by two
        // items moves the selection two items on.
        float item = wheel.getMeasuredHeight() / 5f;
        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 100 - 2 * item);
        touch(wheel, MotionEvent.ACTION_UP, 100 - 2 * item);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(Arrays.asList("0>2", "2:广州"), reported);

        // Dragging past the end stops at the last item; setDefault moves without telling anyone.
        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        touch(wheel, MotionEvent.ACTION_UP, 100 - 10 * item);
        assertEquals("深圳", wheel.getSelectedText());
        wheel.setDefault(1);
        assertEquals(4, reported.size());
        wheel.trickSelectAction();
        assertEquals("1:上海", reported.get(4));
    }

    @Test
    public void indexShowsTheTouchedLetterAndScrollsItsList() {
        List<String> rows = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        for (char c = 'A'; c <= 'E'; c++) {
            for (int i = 0; i < 6; i++) {
                rows.add(c + "" + i);
                letters.add(String.valueOf(c));
            }
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        ListIndexView index = new ListIndexView(activity);
        TextView shown = new TextView(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(list, new LinearLayout.LayoutParams(0, 270, 1));
        root.addView(index, new LinearLayout.LayoutParams(30, 270));
        root.addView(shown);
        activity.setContentView(root);
        index.setPairedListView(list);
        index.setIndexTxtView(shown);
        index.setListContent(letters);
        shadowOf(Looper.getMainLooper()).idle();

        // 27 letters (#, A to Z) share the 270 pixels: the fifth band is "D".
        touch(index, MotionEvent.ACTION_DOWN, 45);
        assertEquals("D", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, list.getFirstVisiblePosition());
        touch(index, MotionEvent.ACTION_UP, 45);
        assertEquals(View.GONE, shown.getVisibility());
    }
}
