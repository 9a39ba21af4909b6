// Stand-in for the old WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves: a link in a WeChat share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }
}
