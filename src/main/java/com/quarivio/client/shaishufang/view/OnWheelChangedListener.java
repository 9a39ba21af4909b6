/*
 * WheelView.setCurrentItem calls onChanged only when the index actually changes.
 */
package com.quarivio.client.shaishufang.view;

/**
 * Told when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
