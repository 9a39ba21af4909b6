/*
 * The reply to a follow action: the follow value, a message and fuid, all read-only text.
 */
package com.quarivio.client.shaishufang.model;

public class FocusModel {
    private String follow;
    private String msg;
    private String fuid;

    public String getFollow() {
        return follow;
    }

    public String getMsg() {
        return msg;
    }

    public String getFuid() {
        return fuid;
    }
}
