/*
 * Bottom banner that slides up with a colored status message and then slides back out on its own.
 * The show* helpers dismiss any banner already showing and delegate to showStatus. showStatus
 * hides the keyboard, styles the banner for the state and posts the show to the anchor, then a
 * background thread waits and hands slideOut back to the UI thread. slideOut plays the exit
 * animation and dismisses when it ends, with isHiding keeping a second exit from overlapping.
 * Without a live Activity at construction, every show path returns without showing anything.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class UpdatePopupWindow extends PopupWindow {

    /**
     * State codes for showStatus. Any other value only adds a toast, and the banner still appears
     * with whatever styling and text it last had.
     */
    public final int STATE_SUCCESS = 1;
    public final int STATE_FAILED = 2;
    public final int STATE_NO_ICON = 4;

    @BindView(R.id.updateStatusImageView)
    ImageView updateStatusImageView;
    @BindView(R.id.updateContentTextView)
    TextView updateContentTextView;
    @BindView(R.id.updateLayout)
    LinearLayout updateLayout;

    Activity activity;
    /**
     * True from the start of the background wait until the UI thread begins the slide-out.
     */
    boolean hideScheduled = false;
    private View contentView;
    /**
     * Set while the exit animation runs, so a second slideOut call, such as one from an earlier
     * banner's timer, is ignored.
     */
    private boolean isHiding = false;

    public UpdatePopupWindow(Activity activity) {
        super(activity);
        if (activity != null && !activity.isFinishing()) {
            this.activity = activity;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.pop_update, null);
            ButterKnife.bind(this, contentView);
            setContentView(contentView);
            // 设置PopupWindow的宽度
            setWidth(MATCH_PARENT);
            // 设置PopupWindow的高度
            setHeight(WRAP_CONTENT);
            // 设置PopupWindow可获得焦点
            setFocusable(true);
            setOutsideTouchable(true);
            //设置PopupWindow的动画效果
            setAnimationStyle(R.style.AnimationFade);
            update();
            //设置PopupWindow的背景
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showStatus(final View anchor, String content, final int state) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The keyboard is closed first because the banner is placed at Gravity.BOTTOM of the
        // window.
        KeyboardUtils.hideKeyboard(activity, anchor);
        switch (state) {
            case STATE_SUCCESS:
                updateLayout.setBackgroundColor(Color.parseColor("#11b073"));
                updateStatusImageView.setVisibility(View.VISIBLE);
                updateStatusImageView.setImageResource(R.mipmap.icon_update_success);
                // Appending "" turns a null content into the text "null" instead of passing null
                // to setText.
                updateContentTextView.setText(content + "");
                break;
            case STATE_FAILED:
                updateLayout.setBackgroundColor(Color.parseColor("#f64844"));
                updateStatusImageView.setVisibility(View.VISIBLE);
                updateStatusImageView.setImageResource(R.mipmap.icon_update_failed);
                updateContentTextView.setText(content + "");
                break;
            case STATE_NO_ICON:
                updateLayout.setBackgroundColor(Color.parseColor("#f64844"));
                updateStatusImageView.setVisibility(View.GONE);
                updateContentTextView.setText(content + "");
                break;
            default:
                ToastUtils.showToast("状态异常");
                break;
        }
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
                // The enter animation starts 300 ms after showing and lasts 300 ms, so the banner
                // is fully in at about 600 ms. The 1500 ms wait below starts at roughly the same
                // time as the show, so the banner stays fully visible for about 900 ms before
                // slideOut.
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.activity_enter_from_bottom);
                animation.setStartOffset(300);
                animation.setDuration(300);
                contentView.clearAnimation();
                contentView.setAnimation(animation);
                // The auto-hide is scheduled only if the window actually opened, so a failed show
                // leaves no pending timer.
                if (isShowing()) {
                    // 停留片刻后滑出隐藏
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideScheduled = true;
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // View changes must happen on the UI thread, so the slide-out is
                            // handed back through runOnUiThread after the sleep.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideScheduled = false;
                                    slideOut(anchor);
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Dismissing first lets showStatus show the banner again with the new state; each call that
     * shows starts its own hide timer.
     */
    public void showSuccess(View view, String content) {
        if (isShowing()) {
            dismiss();
            showStatus(view, content, STATE_SUCCESS);
        } else showStatus(view, content, STATE_SUCCESS);
    }

    public void showFailure(View view, String content) {
        if (isShowing()) {
            dismiss();
            showStatus(view, content, STATE_FAILED);
        } else showStatus(view, content, STATE_FAILED);
    }

    public void showNoIcon(View view, String content) {
        if (isShowing()) {
            dismiss();
            showStatus(view, content, STATE_NO_ICON);
        } else showStatus(view, content, STATE_NO_ICON);
    }

    /**
     * These named variants only choose a state: messages, warnings, tips and limit messages use
     * the icon-less style, errors use failure, and success tips and showWithMessage use success.
     */
    public void showMessage(View view, String content) {
        showNoIcon(view, content);
    }

    public void showError(View view, String content) {
        showFailure(view, content);
    }

    public void showSuccessTip(View view, String content) {
        showSuccess(view, content);
    }

    public void showErrorTip(View view, String content) {
        showFailure(view, content);
    }

    public void showWarning(View view, String content) {
        showNoIcon(view, content);
    }

    public void showTip(View view, String content) {
        showNoIcon(view, content);
    }

    public void showLimitMessage(View view, String content) {
        showNoIcon(view, content);
    }

    public void showWithMessage(View view, String content) {
        showSuccess(view, content);
    }

    /** The banner over the whole window (no anchor view at hand), as a failure. */
    public void showError(String content) {
        // The decor view serves both as the anchor for positioning and as the view the keyboard is
        // hidden from.
        if (activity != null) showFailure(activity.getWindow().getDecorView(), content);
    }

    /** The banner over the whole window, as a success. */
    public void showSuccess(String content) {
        if (activity != null) showSuccess(activity.getWindow().getDecorView(), content);
    }

    /** The banner over the whole window, text only. */
    public void showMessage(String content) {
        if (activity != null) showNoIcon(activity.getWindow().getDecorView(), content);
    }

    private void slideOut(final View anchor) {
        if (activity == null || activity.isFinishing() || isHiding) return;
        Animation animation =
                AnimationUtils.loadAnimation(activity, R.anim.activity_out_from_bottom);
        animation.setDuration(300);
        contentView.clearAnimation();
        contentView.startAnimation(animation);
        // The listener drives isHiding, and it is the only place where the banner is dismissed
        // after the exit animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isHiding = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before dismissing, so a later banner can slide out again.
                isHiding = false;
                // Dismissal is queued on the anchor, so it runs after this animation callback has
                // returned.
                anchor.post(new Runnable() {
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
    }

}
