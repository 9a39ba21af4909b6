// Stand-in for the older Sina Weibo SDK's SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share), which no registry serves:
// a request to share several pieces.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
