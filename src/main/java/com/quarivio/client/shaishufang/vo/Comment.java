/*
 * Holds one comment on a status: the sender and receiver as UserInfo references, plus content,
 * commentId and statusId strings, exposed through getters only.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.UserInfo;

public class Comment {
    private UserInfo sender;
    private String content;
    private String commentId;
    private String statusId;
    private UserInfo receiver;

    public UserInfo getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getStatusId() {
        return statusId;
    }

    public UserInfo getReceiver() {
        return receiver;
    }
}
