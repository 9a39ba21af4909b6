/*
 * A message entry: a user's avatar, uid and name, a message, an unread value and a last time, all
 * as text.
 */
package com.quarivio.client.shaishufang.model;

public class MsgModel {
    private String headurl;
    private String uid;
    private String username;
    private String message;
    private String unread;
    private String lasttime;

    public String getHeadurl() {
        return headurl;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public String getUnread() {
        return unread;
    }

    /**
     * The only setter in this class, so callers can change the unread value in place without
     * building a new object.
     */
    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getLasttime() {
        return lasttime;
    }
}
