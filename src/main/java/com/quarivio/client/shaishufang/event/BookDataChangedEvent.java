/*
 * Data-free event with a lazily created shared instance. post() sends whichever instance it is
 * called on to EventBus's default bus, so posting via getInstance delivers the same object every
 * time.
 */
package com.quarivio.client.shaishufang.event;

import org.greenrobot.eventbus.EventBus;

public class BookDataChangedEvent {
    private static BookDataChangedEvent instance;

    public BookDataChangedEvent() {
    }

    public static BookDataChangedEvent getInstance() {
        if (instance == null) {
            instance = new BookDataChangedEvent();
        }
        return instance;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
