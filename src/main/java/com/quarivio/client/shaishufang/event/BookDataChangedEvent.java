package com.quarivio.client.shaishufang.event;

public class BookDataChangedEvent {
    public BookDataChangedEvent() {
    }
}
