// Stand-in for the older Sina Weibo SDK's IWeiboHandler (com.sina.weibo.sdk.api.share), which no registry serves:
// who is told the answer to a share.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
