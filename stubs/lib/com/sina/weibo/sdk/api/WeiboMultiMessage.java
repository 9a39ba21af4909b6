// Stand-in for the older Sina Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api), which no registry serves:
// a share of text, picture and link together.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
