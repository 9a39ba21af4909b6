/*
 * Base result holding an int status and a book post id; CommentBookReviewResultModel extends it.
 * With no serialVersionUID declared, the JVM computes one from the class shape.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class StatusModel implements Serializable {

	private int status;
	private String book_post_id;
	public String getBook_post_id() {
		return book_post_id;
	}
	public void setBook_post_id(String book_post_id) {
		this.book_post_id = book_post_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	

}
