/*
 * An EditText that shows a delete icon at its right end whenever it holds text, and clears the
 * text when a tap is released over that icon. A text watcher adds or removes the icon on every
 * change, and mDeleteImage records whether it is shown; onTouchEvent checks that field and the
 * tap's x position.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quarivio.client.shaishufang.R;

public class ClearEditText extends AppCompatEditText{
    /**
     * Null while the text is empty; non-null means the icon is on screen.
     */
    private Drawable mDeleteImage;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The drawable is fetched again on every text change.
                mDeleteImage = TextUtils.isEmpty(s) ? null : getContext().getResources().getDrawable(R.drawable.edittext_delete);
                setCompoundDrawablesWithIntrinsicBounds(null, null, mDeleteImage, null);
                if(mDeleteImage!=null){
                    // Shrinks the icon to half its height, e.g. intrinsic height 48 gives bounds
                    // (0, 12, 24, 36), a 24 px wide box.
                    mDeleteImage.setBounds(0, mDeleteImage.getIntrinsicHeight()/4, mDeleteImage.getIntrinsicHeight()/2, mDeleteImage.getIntrinsicHeight()*3/4);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    /**
     * Unlike the other two constructors this one does not call init, so it adds no watcher and no
     * icon.
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The hit zone runs from where the icon area starts to the inner edge of the plain
                // right padding, e.g. width 400, total right padding 60, padding 10 gives 340 < x
                // < 390.
                if (mDeleteImage!=null && !TextUtils.isEmpty(getText()) && event.getX() > getWidth()
                        - getTotalPaddingRight() && event.getX() < getWidth() -
                        getPaddingRight()) {
                    getText().clear();
                }
                break;
        }
        // Every event still reaches the base class, so cursor and focus handling go on as usual.
        return super.onTouchEvent(event);
    }
}
