/*
 * The reply to a note action: status, message and the book id bid, all read-only text.
 */
package com.quarivio.client.shaishufang.model;

public class NoteModel {
    private String status;
    private String msg;
    private String bid;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getBid() {
        return bid;
    }
}
