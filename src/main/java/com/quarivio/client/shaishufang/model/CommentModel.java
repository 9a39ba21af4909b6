/*
 * One comment: its author, text, time as text, an id, and the user it replies to.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class CommentModel implements Serializable {
    private UserModel user;
    private String dateline;
    private String content;
    /**
     * May be null; check it before reading its fields.
     */
    private UserModel reply_user;
    private String id;

    public UserModel getUser() {
        return user;
    }

    public String getDateline() {
        return dateline;
    }

    public String getContent() {
        return content;
    }

    public UserModel getReply_user() {
        return reply_user;
    }

    public String getId() {
        return id;
    }
}
