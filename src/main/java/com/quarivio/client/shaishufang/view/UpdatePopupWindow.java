/*
 * Shows a full-screen popup with an icon and a message, whose inner panel slides in from the
 * bottom after a 300 ms delay. It leaves through hidePop, which plays an exit animation and
 * dismisses only when that ends. The auto-dismiss variants wait 2 s on a background thread and
 * then hide on the UI thread; lock is held during that wait so updateFailed and updateFailed2
 * return without replacing the message. Each public method first returns if the activity is null
 * or finishing, and a constructor given such an activity leaves context null, so later calls stop
 * at that check.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

public class UpdatePopupWindow extends PopupWindow {

    private ImageView ivSuccess;
    private TextView tvSuccess;
    private View view;
    private View llbg;
    /**
     * True from the start of a 2 s auto-dismiss wait until its UI-thread callback runs.
     */
    boolean lock = false;
    /**
     * Set while the exit animation runs, so repeated hidePop calls do not restart it.
     */
    private boolean isHidenAnimation = false;
    Activity context;

    public UpdatePopupWindow(Activity context) {
        super(context);
        // super(context) has already run, so this early return leaves a popup object with no
        // content view.
        if (context == null || context.isFinishing()) {
            return;
        }
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_update, null);
        initView();
    }

    private void initView() {
        // Tapping anywhere on the outer layout hides the popup with the exit animation.
        view.findViewById(R.id.rlbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });
        ivSuccess = (ImageView) view.findViewById(R.id.ivSuccess);
        tvSuccess = (TextView) view.findViewById(R.id.tvSuccess);
        llbg = view.findViewById(R.id.llbg);
        setContentView(view);
        // Filling the screen, together with focusable and outside-touchable, lets the outer layout
        // cover everything and take taps.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimationFade);
        update();
        ColorDrawable dw = new ColorDrawable(0x30000000);
        setBackgroundDrawable(dw);
    }

    // PopupWindow状态取反
    public void togglePopupWindow(View parent) {
        if (context == null || context.isFinishing()) {
            return;
        }
        if (isShowing()) {
            hidePop();
        } else {
            // The slide-in animation is set on the panel after the window is shown, and its 300 ms
            // start offset delays the movement.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_enter_from_bottom);
            startAnimation.setStartOffset(300);
            startAnimation.setDuration(300);
            llbg.clearAnimation();
            llbg.setAnimation(startAnimation);
        }
    }

    /**
     * Only changes the icon and text: it neither shows the popup nor changes the panel colour, so
     * a colour set by an earlier failure stays.
     */
    public void updateSuccess(String successMsg) {
        if (context == null || context.isFinishing()) {
            return;
        }
        ivSuccess.setImageResource(R.mipmap.icon_update_success);
        tvSuccess.setText(successMsg);
    }

    /**
     * 更新成功，展示后自动消失。
     */
    public void updateSuccessAutoDismiss(String successMsg) {
        // A null or empty message returns without showing anything.
        if (context == null || context.isFinishing() || TextUtils.isEmpty(successMsg)) {
            return;
        }
        ivSuccess.setImageResource(R.mipmap.icon_update_success);
        tvSuccess.setText(successMsg);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_enter_from_bottom);
        startAnimation.setStartOffset(300);
        startAnimation.setDuration(300);
        llbg.clearAnimation();
        llbg.setAnimation(startAnimation);
        // The timer starts only if the window actually opened; after 2000 ms, hidePop runs through
        // runOnUiThread because view changes must happen on the UI thread.
        if (isShowing()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        lock = true;
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lock = false;
                            hidePop();
                        }
                    });

                }
            }).start();
        }
    }

    public void updateFailed(String failedMsg) {

        if (context == null || context.isFinishing()) {
            return;
        }
        if (lock) {
            return;
        }

        // Switches the panel to the failure colour before showing it; the success methods do not
        // reset this colour.
        setBgColor(0xffe18362);
        ivSuccess.setImageResource(R.mipmap.icon_update_failed);
        tvSuccess.setText(failedMsg);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_enter_from_bottom);
        startAnimation.setStartOffset(300);
        startAnimation.setDuration(300);
        llbg.clearAnimation();
        llbg.setAnimation(startAnimation);
        if (isShowing()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        lock = true;
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lock = false;
                            hidePop();
                        }
                    });

                }
            }).start();
        }
    }

    private void hidePop (){
        if (context == null || context.isFinishing()) {
            return;
        }
        if (isHidenAnimation){
            return;
        }
        Animation stopAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_out_from_top);
        stopAnimation.setDuration(300);
        llbg.clearAnimation();
        llbg.startAnimation(stopAnimation);
        stopAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isHidenAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHidenAnimation = false;
                // dismiss is posted to the content view, so it runs after onAnimationEnd returns
                // rather than inside the animation callback.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    public void setBgColor(int color) {
        llbg.setBackgroundColor(color);
    }

    /**
     * Unlike updateFailed, this does nothing if the popup is already showing, anchors on the
     * activity's decor view and never dismisses itself, leaving closing to a tap or a toggle.
     */
    public void updateFailed2(String failedMsg) {
        if (context == null || context.isFinishing()) {
            return;
        }
        if (lock) {
            return;
        }
        if (isShowing()){
            return;
        }
        setBgColor(0xffe18362);
        ivSuccess.setImageResource(R.mipmap.icon_update_failed);
        tvSuccess.setText(failedMsg);
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.activity_enter_from_bottom);
        startAnimation.setStartOffset(300);
        startAnimation.setDuration(300);
        llbg.clearAnimation();
        llbg.setAnimation(startAnimation);

    }
}
