/*
 * Carries the counts of succeeded and ignored items plus a message returned for a cart operation;
 * a plain serializable bean.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class CartMsgModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int success;
    private int ignored;
    private String msg;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
