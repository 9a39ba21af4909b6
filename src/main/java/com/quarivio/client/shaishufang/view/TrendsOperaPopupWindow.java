/*
 * Shows a bottom-anchored operations popup with share and delete entries, sliding its inner panel
 * in on show and out on hide. The constructor inflates the layout and sets a default delete
 * handler. Callers can replace the delete handler, or add a share handler, through the two
 * setters. togglePopupWindow and the update methods show the panel. The update methods also start
 * a background thread with a dismiss task that is given this window. Closing goes through hidePop,
 * whose exit animation hands off to a listener. While the shared lock flag is true, updateFailed
 * shows nothing.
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

public class TrendsOperaPopupWindow extends PopupWindow {

    Activity context;
    private View view;

    /**
     * Package-visible; only updateFailed reads it here, skipping the show when it is true.
     */
    boolean lock = false;

    public TrendsOperaPopupWindow(Activity context) {
        super(context);
        this.context = context;

        view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_trends_operation, null);
        initView();

    }

    private void initView() {
        // Backdrop clicks go to a helper that holds this window.
        view.findViewById(R.id.rlbg).setOnClickListener(new TrendsOperaBackgroundClickListener(this));
        setContentView(view);

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        // The popup spans the screen width, and its height follows the inflated content.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The window style animation is separate from the per-show panel animation loaded in the
        // show methods.
        setAnimationStyle(R.style.AnimationFade);
        update();

        ColorDrawable dw = new ColorDrawable(0x50000000);
        setBackgroundDrawable(dw);

        // Delete button.
        view.findViewById(R.id.tvDelete)
                .setOnClickListener(
                        new TrendsOperaDeleteClickListener(this)
                );
    }

    /**
     * The argument is only the anchor that gives showAtLocation a window; it is not the content
     * view.
     */
    public void togglePopupWindow(View view) {
        if (isShowing()) {
            hidePop();
        } else {
            showAtLocation(view, Gravity.BOTTOM, 0, 0);

            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.activity_enter_from_bottom);
            anim.setDuration(300);
            // Clearing first removes any animation still attached, so a quick toggle does not
            // leave the previous one in effect.
            this.view.findViewById(R.id.llbg).clearAnimation();
            this.view.findViewById(R.id.llbg).setAnimation(anim);
        }
    }

    public void updateSuccess(String string) {


    }

    /**
     * Unlike toggling, this shows unconditionally, even if the popup is already open.
     */
    public void updateSuccessAutoDismiss(String string) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);

        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.activity_enter_from_bottom);
        anim.setDuration(300);
        this.view.findViewById(R.id.llbg).clearAnimation();
        this.view.findViewById(R.id.llbg).setAnimation(anim);
        if (isShowing()) {
            new Thread(new TrendsOperaAutoDismissTask(this)).start();
        }
    }

    public void updateFailed(String string) {
        // Lock true means a failure produces no popup and no dismiss thread.
        if (!lock) {
            showAtLocation(view, Gravity.BOTTOM, 0, 0);

            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.activity_enter_from_bottom);
            anim.setDuration(300);
            this.view.findViewById(R.id.llbg).clearAnimation();
            this.view.findViewById(R.id.llbg).setAnimation(anim);
            if (isShowing()) {
                new Thread(new TrendsOperaFailedDismissTask(this)).start();
            }
        }
    }

    final void hidePop() {
        // A fixed 300 ms is set on the loaded animation, so the enter and exit both take 300 ms.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.activity_out_from_top);
        anim.setDuration(300);
        this.view.findViewById(R.id.llbg).clearAnimation();
        this.view.findViewById(R.id.llbg).setAnimation(anim);
        anim.setAnimationListener(new TrendsOperaHideAnimationListener(this));
    }

    /**
     * A null listener is ignored, and any listener set earlier stays in place.
     */
    public void setShareOnClickListener(View.OnClickListener onClickListener) {

        if (onClickListener != null) {
            view.findViewById(R.id.tvShare)
                    .setOnClickListener(onClickListener);
        }
    }

    /**
     * Replaces the default delete helper set in initView; passing null keeps that default.
     */
    public void setDeleteOnClickListener(View.OnClickListener onClickListener) {

        if (onClickListener != null) {
            view.findViewById(R.id.tvDelete)
                    .setOnClickListener(onClickListener);
        }
    }

}
