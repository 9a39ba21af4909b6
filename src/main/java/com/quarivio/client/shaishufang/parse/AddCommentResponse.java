package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a comment on a friend's status; see CommentResult.
 */
public class AddCommentResponse extends CommentResult {
}
