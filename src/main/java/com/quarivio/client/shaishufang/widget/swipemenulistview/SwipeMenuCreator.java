/*
 * Called with a fresh, empty SwipeMenu each time a new row is built.
 */
package com.quarivio.client.shaishufang.widget.swipemenulistview;

/**
 * Fills the swipe menu of each row.
 */
public interface SwipeMenuCreator {
    void createMenu(SwipeMenu menu);
}
