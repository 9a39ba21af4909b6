/*
 * Extends StatusModel, so beside the inherited status and book post id it carries the new
 * comment's id and the comment object itself.
 */
package com.quarivio.client.shaishufang.model;

public class CommentBookReviewResultModel extends StatusModel{

	private BookPostCommentModel comment;

	private String book_post_comment_id;

	public String getBook_post_comment_id() {
		return book_post_comment_id;
	}

	public void setBook_post_comment_id(String book_post_comment_id) {
		this.book_post_comment_id = book_post_comment_id;
	}

	public BookPostCommentModel getComment() {
		return comment;
	}

	public void setComment(BookPostCommentModel comment) {
		this.comment = comment;
	}

	

	
}
