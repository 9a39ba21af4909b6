// Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves: a share request to the WeChat client (to a chat or to Moments).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
