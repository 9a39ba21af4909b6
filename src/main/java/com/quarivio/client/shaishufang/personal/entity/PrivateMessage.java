/*
 * Holds one chat message: content, create_time and is_sent as text, with fuUsername, fuAvatar and
 * uAvatar. It has getters only and is a separate type from vo.PrivateMessage, which the parsers
 * fill.
 */
package com.quarivio.client.shaishufang.personal.entity;

public class PrivateMessage {
    private String fuUsername;
    private String fuAvatar;
    private String content;
    private String create_time;
    private String uAvatar;
    private String is_sent;

    public String getFuUsername() {
        return fuUsername;
    }

    public String getFuAvatar() {
        return fuAvatar;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUAvatar() {
        return uAvatar;
    }

    public String getIs_sent() {
        return is_sent;
    }
}
