// Stand-in for the older Sina Weibo SDK's WeiboMessage (com.sina.weibo.sdk.api), which no registry serves:
// a share of one piece.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
