// Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves: the message a share hands to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Empty here; the WeChat SDK's interface declares the methods every media object implements.
     */
    public interface IMediaObject {
    }
}
