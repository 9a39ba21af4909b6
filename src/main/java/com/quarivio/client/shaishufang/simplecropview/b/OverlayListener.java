package com.quarivio.client.shaishufang.simplecropview.b;

/**
 * Declares no methods, so implementing it adds no callbacks.
 */
public interface OverlayListener {
}
