/*
 * Holds one row of a private-message list as strings: the sender's id, name and image URL, the
 * unread count, time, content and status. The sender's avatar is kept as a Bitmap.
 */
package com.quarivio.client.shaishufang.vo;

import android.graphics.Bitmap;

public class PrivateMessageItem {
    private String senderId;
    private String senderName;
    /**
     * Kept next to avatar; nothing here loads the Bitmap from this URL, so avatar stays null until
     * it is set.
     */
    private String senderImgUrl;
    /**
     * A string, not a number; nothing here parses or clamps it.
     */
    private String unreadCount;
    private Bitmap avatar;
    private String time;
    private String content;
    /**
     * Plain text as received; nothing here limits its values.
     */
    private String status;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImgUrl() {
        return senderImgUrl;
    }

    public void setSenderImgUrl(String senderImgUrl) {
        this.senderImgUrl = senderImgUrl;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
