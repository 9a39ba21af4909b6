/*
 * Holds one private message: id, time and content, the uid, fuid and is_send strings, plus result,
 * errorText and status strings. getType and getUserId read is_send and fuid under other names.
 */
package com.quarivio.client.shaishufang.vo;

public class PrivateMessage {
    private String id;
    private String time;
    private String content;
    private String uid;
    private String fuid;
    private String is_send;
    private String result;
    private String errorText;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns is_send unchanged, so a caller testing the type tests the same string that
     * setIs_send stored.
     */
    public String getType() {
        return is_send;
    }

    /**
     * Returns fuid, so the user id reported is always the one passed to setFuid, never uid.
     */
    public String getUserId() {
        return fuid;
    }
}
