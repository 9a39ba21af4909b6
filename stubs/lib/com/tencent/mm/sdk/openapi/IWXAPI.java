// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves: the app's handle on the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean sendReq(BaseReq req);

    boolean registerApp(String appId);

    boolean isWXAppInstalled();
}
