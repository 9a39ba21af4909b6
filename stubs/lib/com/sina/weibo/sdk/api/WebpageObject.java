// Stand-in for the older Sina Weibo SDK's WebpageObject (com.sina.weibo.sdk.api), which no registry serves:
// a link in a Weibo share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
