/*
 * Serializable record of one timeline item: the acting user, an action type and text, and a time.
 * It also holds the books, comments, likes, note, status post, excerpt, book post and star rating
 * that may go with the item. Which of these fields carry data depends on the item, and nothing
 * here checks them against action_type, so readers should test each one for null before use. Only
 * books starts non-null, as an empty list; the rest stay null, 0 or 0.0 until set. TimeLineModel
 * holds a list of these items.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendsTrendModel implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty ArrayList, so getBooks returns a list even when no books were set;
	 * setBooks can still replace it with null.
	 */
	private ArrayList<BookModel> books = new ArrayList<BookModel>();


	private UserModel user;
	private int commentCount;
	private String action_text;
	private String action_type;
	/**
	 * Kept as the string received; no count or flag is parsed from it here.
	 */
	private String comments_more;
	/**
	 * dateline is the raw time string; ssfTimeDesc holds a separate display text and is not
	 * derived from dateline here.
	 */
	private String dateline;
	private String id;
	private List<CommentModel> comments;
	private String book_status_id;
	private List<String> book_status_imgs;
	private String note_id;
	private String note_text;
	private List<String> note_url;
	private String book_status_text;
	/**
	 * Holds the liking users and the me flag from Like; it is null when no like data was set.
	 */
	private Like like;
	private ExcerptModel excerpt;
	private TimeLineBookPost book_post;
	private String ssfTimeDesc;
	/**
	 * Defaults to 0.0, so an unset rating reads the same as a rating of zero.
	 */
	private float star;
	public TimeLineBookPost getBook_post() {
		return book_post;
	}
	public void setBook_post(TimeLineBookPost book_post) {
		this.book_post = book_post;
	}
	public ExcerptModel getExcerpt() {
		return excerpt;
	}
	public void setExcerpt(ExcerptModel excerpt) {
		this.excerpt = excerpt;
	}
	public String getBook_status_id() {
		return book_status_id;
	}
	public String getSsfTimeDesc() {
		return ssfTimeDesc;
	}
	public void setSsfTimeDesc(String ssfTimeDesc) {
		this.ssfTimeDesc = ssfTimeDesc;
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
	//点赞用户列表的数据
	public  Like getLike(){
		return like;
	}
	public void setLike(Like like){
		this.like=like;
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

	/**
	 * Returns the stored list itself, so changes made through it alter this item. setBooks takes
	 * an ArrayList, so a plain List cannot be passed back in.
	 */
	public List<BookModel> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<BookModel> books) {
		this.books = books;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
