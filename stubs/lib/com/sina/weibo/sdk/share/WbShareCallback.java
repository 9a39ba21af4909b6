// Stand-in for the older Sina Weibo SDK's WbShareCallback (com.sina.weibo.sdk.share), which no registry serves:
// how a share through WbShareHandler ended.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
