package com.quarivio.client.shaishufang.vo;

public class PrivateMessage {
    private String id;
    private String type;
    private String userId;
    private String time;
    private String content;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
