/*
 * A plain result pair: an int code, which reads 0 when never set, and a message.
 */
package com.quarivio.client.shaishufang.model;

public class CodeMsgBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
