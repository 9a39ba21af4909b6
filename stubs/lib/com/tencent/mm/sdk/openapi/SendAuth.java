// Stand-in for the old WeChat SDK's SendAuth (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves: a sign-in request to the WeChat client.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
