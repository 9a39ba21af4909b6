/*
 * Marker interface that declares no methods for implementers.
 */
package com.quarivio.client.shaishufang.simplecropview.callback;

public interface CropEventListener {
}
