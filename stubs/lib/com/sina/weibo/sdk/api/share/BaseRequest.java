// Stand-in for the older Sina Weibo SDK's BaseRequest (com.sina.weibo.sdk.api.share), which no registry serves:
// what every request to the Weibo client carries.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
