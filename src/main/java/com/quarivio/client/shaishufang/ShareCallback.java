/*
 * Single-method callback that hands a platform string to its implementer.
 */
package com.quarivio.client.shaishufang;

public interface ShareCallback {
    void onResult(String platform);
}
