// Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi, libammsdk), which no
// registry serves: what every request to the WeChat client carries.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
