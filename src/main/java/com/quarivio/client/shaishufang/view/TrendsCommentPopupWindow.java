/*
 * Shows a bottom-anchored popup panel inflated from the comment layout, sliding its inner panel in
 * on show and out on hide. Callers use togglePopupWindow to open or close it, or the update
 * methods to show it and start a background thread with an auto-dismiss task. Closing goes through
 * hidePop, which attaches the exit animation and hands the rest to an animation listener that is
 * given this window. The lock flag is shared with code that can read it in this package, and while
 * it is true updateFailed shows nothing.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.quarivio.client.shaishufang.R;

public class TrendsCommentPopupWindow extends PopupWindow {

    /**
     * Kept so animations can be loaded and the window manager reached.
     */
    Activity context;
    private View view;

    /**
     * Package-visible so helper classes in this package can set it; updateFailed checks it before
     * showing.
     */
    boolean lock = false;

    public TrendsCommentPopupWindow(Activity context) {
        super(context);
        this.context = context;

        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_trends_comment, null);
        initView();

    }

    private void initView() {
        // The helper gets this window, so clicks on the backdrop layer can act on the popup.
        view.findViewById(R.id.rlbg).setOnClickListener(new TrendsCommentBackgroundClickListener(this));
        setContentView(view);

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        // Full width, with height sized to the inflated content.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationFade);
        update();

        // ColorDrawable takes ARGB, so this is black at alpha 0x50, which is 80 of 255.
        ColorDrawable dw = new ColorDrawable(0x50000000);
        setBackgroundDrawable(dw);
    }

    /**
     * The parameter is used only as the anchor for showAtLocation; the animation runs on the
     * popup's own panel through this.view.
     */
    public void togglePopupWindow(View view) {
        if (isShowing()) {
            // Hiding is not immediate: hidePop only attaches the exit animation.
            hidePop();
        } else {
            showAtLocation(view, Gravity.BOTTOM, 0, 0);

            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.activity_enter_from_bottom);
            anim.setDuration(300);
            // Clearing first drops any enter or exit animation still attached, so the two never
            // stack on the panel.
            this.view.findViewById(R.id.llbg).clearAnimation();
            this.view.findViewById(R.id.llbg).setAnimation(anim);
        }
    }

    public void updateSuccess(String string) {


    }

    public void updateSuccessAutoDismiss(String string) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);

        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.activity_enter_from_bottom);
        anim.setDuration(300);
        this.view.findViewById(R.id.llbg).clearAnimation();
        this.view.findViewById(R.id.llbg).setAnimation(anim);
        // The thread is started only if the show actually took effect.
        if (isShowing()) {
            new Thread(new TrendsCommentAutoDismissTask(this)).start();
        }
    }

    public void updateFailed(String string) {
        // While lock is true a failure shows nothing at all.
        if (!lock) {
            showAtLocation(view, Gravity.BOTTOM, 0, 0);

            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.activity_enter_from_bottom);
            anim.setDuration(300);
            this.view.findViewById(R.id.llbg).clearAnimation();
            this.view.findViewById(R.id.llbg).setAnimation(anim);
            if (isShowing()) {
                new Thread(new TrendsCommentFailedDismissTask(this)).start();
            }
        }
    }

    final void hidePop() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.activity_out_from_top);
        anim.setDuration(300);
        this.view.findViewById(R.id.llbg).clearAnimation();
        this.view.findViewById(R.id.llbg).setAnimation(anim);
        // The listener is attached after setAnimation but before the animation is drawn, so it
        // still receives its callbacks.
        anim.setAnimationListener(new TrendsCommentHideAnimationListener(this));
    }
}
