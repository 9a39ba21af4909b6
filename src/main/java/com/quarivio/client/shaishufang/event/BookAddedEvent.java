/*
 * Empty marker event whose type alone carries the signal.
 */
package com.quarivio.client.shaishufang.event;

public class BookAddedEvent {
  public BookAddedEvent() {
  }
}
