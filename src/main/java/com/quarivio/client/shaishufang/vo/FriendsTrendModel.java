/*
 * Carries one entry's data as a plain serializable bean: the text and type of an action, an
 * optional book status with images, a note, comments, the acting user, a like and the books
 * involved. Each setter stores the given reference and each getter returns it unchanged, with no
 * checks, copying or derived values, so any field read before it is set is null.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.CommentModel;
import com.quarivio.client.shaishufang.model.Like;
import com.quarivio.client.shaishufang.model.UserModel;

import java.io.Serializable;
import java.util.List;

public class FriendsTrendModel implements Serializable{
	/**
	 * Kept fixed so Java serialization still accepts streams written by this class until its
	 * fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String action_text;
	private String action_type;
	private String book_status_id;
	private String book_status_text;

	
	private List<CommentModel> comments;
	/**
	 * Stored as a String beside the comments list and never derived from it, so the two agree only
	 * if whoever sets them keeps them in step.
	 */
	private String comments_more;
	/**
	 * Kept as raw text; nothing here parses or validates it.
	 */
	private String dateline;
	private String id;
	private String note_id;
	private String note_text;
	private UserModel user;
	private List<String> book_status_imgs;
	private List<String> note_url;
	private Like like;
	private List<BookModel> books;
	public String getBook_status_id() {
		return book_status_id;
	}
	public void setBook_status_id(String book_status_id) {
		this.book_status_id = book_status_id;
	}
	public String getBook_status_text() {
		return book_status_text;
	}
	public void setBook_status_text(String book_status_text) {
		this.book_status_text = book_status_text;
	}
	public List<String> getBook_status_imgs() {
		return book_status_imgs;
	}
	/**
	 * The caller's list object itself is kept, so later changes to it also show through the
	 * getter.
	 */
	public void setBook_status_imgs(List<String> book_status_imgs) {
		this.book_status_imgs = book_status_imgs;
	}
	public List<String> getNote_url() {
		return note_url;
	}
	public void setNote_url(List<String> note_url) {
		this.note_url = note_url;
	}

	public List<CommentModel> getComments() {
		return comments;
	}
	public void setComments(List<CommentModel> comments) {
		this.comments = comments;
	}
	public String getNote_id() {
		return note_id;
	}
	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}
	public String getNote_text() {
		return note_text;
	}
	public void setNote_text(String note_text) {
		this.note_text = note_text;
	}
	public Like getLike() {
		return like;
	}
	public void setLike(Like like) {
		this.like = like;
	}
	public UserModel getUser() {
		return user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
	public String getAction_text() {
		return action_text;
	}
	public void setAction_text(String action_text) {
		this.action_text = action_text;
	}
	public String getAction_type() {
		return action_type;
	}
	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}
	public String getComments_more() {
		return comments_more;
	}
	public void setComments_more(String comments_more) {
		this.comments_more = comments_more;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<BookModel> getBooks() {
		return books;
	}
	/**
	 * Shares the list with the caller like the other list setters, and passing null clears the
	 * books.
	 */
	public void setBooks(List<BookModel> books) {
		this.books = books;
	}


}
