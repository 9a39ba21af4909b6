/*
 * Empty marker class whose type alone carries the signal.
 */
package com.quarivio.client.shaishufang.event;

public class OrderCancelEvent {
    public OrderCancelEvent() {
    }
}
