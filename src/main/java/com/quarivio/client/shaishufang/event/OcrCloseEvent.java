/*
 * Empty marker class, a separate type from CloseOcrEvent despite the identical shape.
 */
package com.quarivio.client.shaishufang.event;

public class OcrCloseEvent {
  public OcrCloseEvent() {
  }
}
