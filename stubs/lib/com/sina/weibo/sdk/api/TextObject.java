// Stand-in for the older Sina Weibo SDK's TextObject (com.sina.weibo.sdk.api), which no registry serves:
// the text of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
