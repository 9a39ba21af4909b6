/*
 * Collects menu items in the order they are added; SwipeMenuListView turns each one, in that
 * order, into a button.
 */
package com.quarivio.client.shaishufang.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row reveals when swiped.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
