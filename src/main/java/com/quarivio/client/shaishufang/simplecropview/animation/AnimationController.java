/*
 * Contract for starting, cancelling and observing a timed animation through a listener.
 */
package com.quarivio.client.shaishufang.simplecropview.animation;

public interface AnimationController {
    void cancel();

    void startAnimation(long duration);

    void setAnimationListener(AnimationListener animationListener);
}
