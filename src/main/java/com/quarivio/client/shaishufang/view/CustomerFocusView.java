/*
 * Shows one of three follow labels on a centred, selectable background. setFocusStatus sets the
 * label and the selected state together, and the constructor starts at status 0.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.quarivio.client.shaishufang.R;

/**
 * Follow button. Status 0: not following ("关注"); 1: following ("已关注"); 2: following each other
 * ("互相关注"). A followed state shows selected.
 */
public class CustomerFocusView extends AppCompatTextView {

    public CustomerFocusView(Context context) {
        this(context, null);
    }

    public CustomerFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.views_focus_bg);
        setFocusStatus(0);
    }

    public void setFocusStatus(int status) {
        switch (status) {
            case 1:
                setText(R.string.views_focus_following);
                break;
            case 2:
                setText(R.string.views_focus_each_other);
                break;
            // Any other status shows the follow label. Selection is decided separately below,
            // where only 0 clears it.
            default:
                setText(R.string.views_focus_follow);
                break;
        }
        setSelected(status != 0);
    }
}
