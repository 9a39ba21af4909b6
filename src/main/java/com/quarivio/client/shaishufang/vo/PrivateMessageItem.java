package com.quarivio.client.shaishufang.vo;

import android.graphics.Bitmap;

public class PrivateMessageItem {
    private String senderId;
    private String senderName;
    private String senderImgUrl;
    private String unreadCount;
    private Bitmap avatar;
    private String time;
    private String content;
    private String status;

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImgUrl() {
        return senderImgUrl;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }
}
