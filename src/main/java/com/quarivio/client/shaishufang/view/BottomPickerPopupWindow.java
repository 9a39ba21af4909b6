/*
 * A full-screen popup whose dimmed background and cancel button both close it through hidePop,
 * while the choice panel slides in from the bottom. Every show overload ends in the eight-argument
 * form, which fills the four rows in order and hides unused ones; the three-choice forms leave the
 * fourth row hidden. Closing always goes through the slide-out animation, so the window stays
 * until that animation ends.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

/**
 * Bottom sheet of up to four choices and a cancel button. A choice whose listener or text is null
 * is not shown; a choice's listener decides whether to dismiss.
 */
public class BottomPickerPopupWindow extends PopupWindow {
    /**
     * Row ids in the order of the listener and text arguments; their count bounds the loop below.
     */
    private static final int[] CHOICE_IDS = {R.id.bottomChoice1TextView, R.id.bottomChoice2TextView,
            R.id.bottomChoice3TextView, R.id.bottomChoice4TextView};
    /**
     * Kept as an Activity, not a plain context, for its decor view as anchor and for string
     * lookup.
     */
    private Activity context;
    private View view;
    private View pickerLayout;

    public BottomPickerPopupWindow(Activity context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.pop_bottom_picker, null);
        pickerLayout = view.findViewById(R.id.bottomPickerLayout);
        View.OnClickListener hide = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        };
        // The background view fills the screen behind the panel, so a tap outside the choices
        // closes the sheet.
        view.findViewById(R.id.bottomPickerBg).setOnClickListener(hide);
        view.findViewById(R.id.bottomCancelTextView).setOnClickListener(hide);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationFade);
        // Semi-transparent black dims the screen behind the panel.
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    /**
     * The three ways to add a book: from the library, by scanning, by searching.
     */
    public void showBottomChoice(View.OnClickListener fromLibrary, View.OnClickListener byScan,
                                 View.OnClickListener bySearch) {
        // The texts come from string resources, and the fourth row stays hidden.
        showBottomChoice(fromLibrary, context.getString(R.string.views_choice_from_library), byScan,
                context.getString(R.string.views_choice_by_scan), bySearch,
                context.getString(R.string.views_choice_by_search));
    }

    public void showBottomChoice(View.OnClickListener listener1, String text1, View.OnClickListener listener2,
                                 String text2, View.OnClickListener listener3, String text3) {
        showBottomChoice(listener1, text1, listener2, text2, listener3, text3, null, null);
    }

    public void showBottomChoice(View.OnClickListener listener1, String text1, View.OnClickListener listener2,
                                 String text2, View.OnClickListener listener3, String text3,
                                 View.OnClickListener listener4, String text4) {
        View.OnClickListener[] listeners = {listener1, listener2, listener3, listener4};
        String[] texts = {text1, text2, text3, text4};
        for (int i = 0; i < CHOICE_IDS.length; i++) {
            TextView choice = (TextView) view.findViewById(CHOICE_IDS[i]);
            // A row needs both a listener and a text; otherwise it is GONE, so it takes no space.
            if (listeners[i] == null || texts[i] == null) {
                choice.setVisibility(View.GONE);
            } else {
                choice.setVisibility(View.VISIBLE);
                choice.setText(texts[i]);
                // Rows are set again on every show, so a reused popup gets the new listeners and
                // texts.
                choice.setOnClickListener(listeners[i]);
            }
        }
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // Only the panel animates; the dimmed background appears with the window's fade style.
        pickerLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_enter_from_bottom));
    }

    /**
     * Slides the choices down, then dismisses.
     */
    public void hidePop() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_out_from_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // dismiss is posted so that the window is removed only after the animation
                // callback has returned.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pickerLayout.startAnimation(animation);
    }
}
