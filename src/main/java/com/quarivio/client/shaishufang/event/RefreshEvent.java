/*
 * Immutable event carrying a single int count, fixed at construction.
 */
package com.quarivio.client.shaishufang.event;

public class RefreshEvent {
    private int count;
    public RefreshEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
