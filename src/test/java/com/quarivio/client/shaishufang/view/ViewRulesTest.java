package com.quarivio.client.shaishufang.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The views' own rules: code input completion, collapse/expand, initials for sorting.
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
        String code = "480213";
        for (int i = 0; i < code.length() - 1; i++) {
            ((EditText) input.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        assertNull(reported[0]);
        ((EditText) input.getChildAt(5)).setText("3");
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
}
