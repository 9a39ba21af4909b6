// Stand-in for the older Sina Weibo SDK's SendMessageToWeiboRequest (com.sina.weibo.sdk.api.share), which no registry serves:
// a request to share one piece.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
