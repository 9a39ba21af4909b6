/*
 * Empty marker event; subscribers react only to its type.
 */
package com.quarivio.client.shaishufang.event;

public class CloseOcrEvent {
  public CloseOcrEvent() {
  }
}
