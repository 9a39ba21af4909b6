/*
 * Adapts Android's ValueAnimator (API 14 and later) to the AnimationController contract. The
 * constructor builds one animator running from 0 to 1 with the given interpolator. It registers
 * this object for both lifecycle and update callbacks, and each callback is forwarded to the
 * current AnimationListener. The same animator is reused on every start; only its duration changes
 * between runs.
 */
package com.quarivio.client.shaishufang.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(value = 14)
public class ValueAnimatorController implements AnimationController,
        ValueAnimator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {


    private AnimationListener listener;
    private ValueAnimator animator;

    public ValueAnimatorController(Interpolator interpolator){
        // Placeholder that ignores every callback until setAnimationListener supplies a real
        // listener.
        this.listener = new AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float animatedFraction) {
            }

            @Override
            public void onEnd() {
            }
        };

        // Listeners and the interpolator are attached once here, so repeated starts reuse them.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);

    }

    @Override
    public void startAnimation(long duration) {
        // A negative duration falls back to 150 ms, as in ScheduledAnimationController.
        if(duration >= 0){
            animator.setDuration(duration);
        } else {
            animator.setDuration(150);
        }
        animator.start();
    }

    /**
     * The animator's own cancel path calls back into onAnimationCancel below.
     */
    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        if(listener != null){
            this.listener = listener;
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }


    /**
     * A cancellation is reported to the listener as an ordinary end.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onEnd();
    }


    @Override
    public void onAnimationRepeat(Animator animation) {
        //NO-OP
    }


    /**
     * getAnimatedFraction gives the fraction after the interpolator is applied; unlike the
     * scheduled controller, it is not capped at 1.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        listener.onUpdate(animation.getAnimatedFraction());
    }
}
