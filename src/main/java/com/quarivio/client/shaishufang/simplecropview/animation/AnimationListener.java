/*
 * Receives an animation's start, its progress fraction on each frame, and its end.
 */
package com.quarivio.client.shaishufang.simplecropview.animation;

public interface AnimationListener {

    void onStart();

    void onUpdate(float animatedFraction);

    void onEnd();

}
