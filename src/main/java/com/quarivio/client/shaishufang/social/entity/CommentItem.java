/*
 * One comment as read-only data: its author, the user it answers, its time and its text.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.UserModel;
import java.io.Serializable;

/**
 * Serializable, so it can go into a Bundle or an Intent extra. This works only if the UserModel
 * values it holds are serializable too.
 */
public class CommentItem implements Serializable {
    private UserModel commentUser;
    private int id;
    private UserModel replyUser;
    /**
     * The time is kept as text here, unlike TrendItem, which keeps createTime as an int.
     */
    private String createTime;
    private String content;

    public UserModel getCommentUser() {
        return commentUser;
    }

    public int getId() {
        return id;
    }

    public UserModel getReplyUser() {
        return replyUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
