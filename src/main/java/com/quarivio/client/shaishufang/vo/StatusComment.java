/*
 * Holds one comment on a status: its content, id and statusId, the author, and the user it replies
 * to as UserInfo.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.UserInfo;

public class StatusComment {
    private String content;
    private UserInfo author;
    /**
     * Separate from author; setReplyUser and setAuthor never affect each other.
     */
    private UserInfo replyUser;
    private String id;
    private String statusId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public UserInfo getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserInfo replyUser) {
        this.replyUser = replyUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatusId() {
        return statusId;
    }

    /**
     * Returns author, the same object getAuthor returns, so the two names can be used
     * interchangeably.
     */
    public UserInfo getUser() {
        return author;
    }
}
