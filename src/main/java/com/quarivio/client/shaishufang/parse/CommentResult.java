/*
 * Reads id and msg from the default map of result's children; each is null when its element is
 * absent.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a comment: result/id (the new comment) and result/msg (set when refused).
 */
public class CommentResult extends ApiResponse {

	public String getCommentId() {
		return value("id");
	}

	public String getMessage() {
		return value("msg");
	}
}
