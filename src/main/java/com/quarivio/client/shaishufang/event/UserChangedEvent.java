/*
 * Event built with an int offset held in a private field.
 */
package com.quarivio.client.shaishufang.event;

public class UserChangedEvent {

    private int offset;

    public UserChangedEvent(int offset) {

        this.offset = offset;
    }
}
