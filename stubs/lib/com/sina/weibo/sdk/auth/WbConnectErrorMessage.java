// Stand-in for the Sina Weibo SDK's WbConnectErrorMessage (com.sina.weibo.sdk.auth), which no
// registry serves: why a sign-in failed.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorMessage;

    /**
     * errorCode is dropped here; the SDK's class keeps it for getErrorCode.
     */
    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
