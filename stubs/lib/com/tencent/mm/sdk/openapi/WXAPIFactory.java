// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves. No WeChat client is installed here, so the handle it makes delivers no request
// (sendReq answers false, as the real SDK does without the client).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
