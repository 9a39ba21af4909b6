// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves. No WeChat client is installed here unless a test says so (wxInstalled): without
// it the handle reports the client missing and delivers no request (sendReq answers false), as the
// real SDK does; with it every request is kept in `sent` and sendReq answers true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** For tests only: whether the WeChat client is installed. */
    public static boolean wxInstalled;
    /** Every request the WeChat client was handed, in order. */
    public static final List<BaseReq> sent = new ArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!wxInstalled) {
                    return false;
                }
                sent.add(req);
                return true;
            }

            @Override
            public boolean registerApp(String appId) {
                return wxInstalled;
            }

            @Override
            public boolean isWXAppInstalled() {
                return wxInstalled;
            }
        };
    }

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to verify the WeChat client's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return createWXAPI(context, appId);
    }
}
