/*
 * Holds one message row as plain strings: an errorString and a count next to the message's own
 * ids, flags and times, all set through setters.
 */
package com.quarivio.client.shaishufang.vo;

public class Message {
    private String errorString;
    private String count;
    private String id;
    private String read;
    private String uid;
    private String fuid;
    /**
     * Kept as text exactly as received; nothing here maps it to a boolean.
     */
    private String is_send;
    private String content;
    private String time;
    /**
     * Separate from time; the two are stored independently and never compared.
     */
    private String modified_time;

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setIs_send(String is_send) {
        this.is_send = is_send;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setModified_time(String modified_time) {
        this.modified_time = modified_time;
    }
}
