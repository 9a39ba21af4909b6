/*
 * Read-only wrapper around a single CommentItem, which is null until it is filled.
 */
package com.quarivio.client.shaishufang.social.entity;

public class SendCommentResult {
    private CommentItem comment;

    public CommentItem getComment() {
        return comment;
    }
}
