/*
 * Creates the four boxes itself and in order, so child i is box i and every helper can cast
 * getChildAt back to EditText. Each box's text watcher moves focus forward and calls
 * checkComplete, and its key listener handles delete on an empty box. Its touch listener can force
 * focus to the first empty box. getText joins the boxes in order, and clearText empties them and
 * refocuses the first.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarivio.client.shaishufang.R;

/**
 * A row of four one-digit boxes for an SMS code (four digits, as the older screens check). A
 * typed digit moves on to the next box, delete on an empty box goes back one; when every box
 * holds a digit the code goes to the Listener.
 */
public class VerificationCodeInput extends LinearLayout {
    private static final int BOX_COUNT = 4;
    private Listener listener;
    /**
     * When false, a touch cannot place the cursor freely; see the touch listener.
     */
    private boolean canFocus = true;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOX_COUNT; i++) {
            final EditText box = new EditText(context);
            // Zero width with weight 1 splits the row evenly among the boxes.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            // These margins are in pixels, not dp.
            params.setMargins(6, 0, 6, 0);
            box.setLayoutParams(params);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Each box holds at most one character, so the joined text reaches length four only
            // when every box is filled.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setBackgroundResource(R.drawable.views_code_box);
            // Captured so that each listener knows its own box's position.
            final int index = i;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing a box, whether by the key listener or clearText, ends here, so it
                    // neither moves focus nor reports a code.
                    if (s.length() == 0) {
                        return;
                    }
                    // The last box keeps focus after its digit.
                    if (index < BOX_COUNT - 1) {
                        getChildAt(index + 1).requestFocus();
                    }
                    // This runs on every entry, so editing a box while all four are full reports
                    // the code again.
                    checkComplete();
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only an empty box steps back. On a box that holds a digit, delete falls
                    // through and removes that digit as usual.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.getText().length() == 0 && index > 0) {
                        EditText previous = (EditText) getChildAt(index - 1);
                        // The previous digit is cleared too, so one delete on an empty box erases
                        // the digit before it.
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            box.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Without free focus a touch goes to the first empty box.
                    if (!canFocus) {
                        getFirstEmptyBox().requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            addView(box);
        }
    }

    /**
     * Falls back to the last box when all boxes are filled, so the result is never null.
     */
    private EditText getFirstEmptyBox() {
        for (int i = 0; i < BOX_COUNT; i++) {
            EditText box = (EditText) getChildAt(i);
            if (box.getText().length() == 0) {
                return box;
            }
        }
        return (EditText) getChildAt(BOX_COUNT - 1);
    }

    private void checkComplete() {
        String code = getText();
        // A listener set after the boxes are full hears about the next entry only.
        if (code.length() == BOX_COUNT && listener != null) {
            listener.onComplete(code);
        }
    }

    /**
     * Whether a touch may put the cursor in any box (true) or only in the first empty one.
     */
    public void isCanFocus(boolean canFocus) {
        this.canFocus = canFocus;
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Joins the boxes from left to right. Empty boxes add nothing, so a partial code is shorter
     * than four.
     */
    public String getText() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < BOX_COUNT; i++) {
            code.append(((EditText) getChildAt(i)).getText());
        }
        return code.toString();
    }

    public void clearText() {
        // Each cleared box reaches the early return in its watcher, so nothing is reported while
        // clearing.
        for (int i = BOX_COUNT - 1; i >= 0; i--) {
            ((EditText) getChildAt(i)).setText("");
        }
        getChildAt(0).requestFocus();
    }

    public interface Listener {
        void onComplete(String content);
    }
}
