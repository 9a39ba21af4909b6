/*
 * The eye is the right compound drawable, and a finger lifted over it toggles visibility.
 * setPasswordShown switches the input type and the icon level together.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quarivio.client.shaishufang.R;

/**
 * Password box. The eye at its right end toggles between hidden and shown password.
 */
public class PassWordEditText extends AppCompatEditText {
    private boolean passwordShown;
    private Drawable eyeDrawable;

    public PassWordEditText(Context context) {
        this(context, null);
    }

    public PassWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        eyeDrawable = ContextCompat.getDrawable(context, R.drawable.views_password_eye);
        eyeDrawable.setBounds(0, 0, eyeDrawable.getIntrinsicWidth(), eyeDrawable.getIntrinsicHeight());
        setCompoundDrawables(null, null, eyeDrawable, null);
        // This must follow the eyeDrawable setup because setPasswordShown sets its level, so the
        // box starts hidden.
        setPasswordShown(false);
    }

    public void setPasswordShown(boolean shown) {
        passwordShown = shown;
        setInputType(InputType.TYPE_CLASS_TEXT | (shown ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Level 0 means hidden and 1 means shown, and the drawable picks its look from the level.
        eyeDrawable.setLevel(shown ? 1 : 0);
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon's width left of the right padding: with width 600, padding 20
        // and a 60px icon, x must be above 520. Only the up event toggles; a down still goes to
        // super.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - eyeDrawable.getIntrinsicWidth()) {
            setPasswordShown(!passwordShown);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
