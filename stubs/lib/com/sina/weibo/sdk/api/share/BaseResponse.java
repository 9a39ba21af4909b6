// Stand-in for the older Sina Weibo SDK's BaseResponse (com.sina.weibo.sdk.api.share), which no registry serves:
// the Weibo client's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String reqPackageName;
    public String transaction;
}
