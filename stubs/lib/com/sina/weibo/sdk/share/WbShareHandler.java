// Stand-in for the newer Sina Weibo SDK's WbShareHandler (com.sina.weibo.sdk.share), which no
// registry serves. shareMessage keeps the message in `shared`; the result comes back, as from the
// Weibo client, with the next doResultIntent: success when the client is installed
// (WeiboShareSDK.weiboInstalled, set by tests), failure when it is not.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {
    /** Every message the app shared through a handler, in order. */
    public static final List<WeiboMultiMessage> shared = new ArrayList<>();

    private Boolean result;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return true;
    }

    /**
     * clientOnly is ignored: without the client this share always fails, whereas the SDK, given
     * false, shares through a web page instead.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        shared.add(message);
        result = WeiboShareSDK.weiboInstalled;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (result == null) {
            return;
        }
        boolean ok = result;
        result = null;
        if (ok) {
            callback.onWbShareSuccess();
        } else {
            callback.onWbShareFail();
        }
    }
}
