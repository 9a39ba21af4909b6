/*
 * Sign-in values for QQ: openid, access_token and expires_in, all text, so parse expires_in before
 * using it as a number.
 */
package com.quarivio.client.shaishufang.model;

public class QQModel {
    private String openid;
    private String access_token;
    private String expires_in;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }
}
