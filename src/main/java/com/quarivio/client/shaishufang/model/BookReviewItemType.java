/*
 * Adds to the type and value pair of a review block the fields a block may carry: a comment count,
 * liker avatars, a book, text and a user.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class BookReviewItemType extends BookReviewTypeModel {
    /**
     * The count is held as text; parse it before doing arithmetic.
     */
    private String commentNums;
    private ArrayList<LikeUserModel> avatarList;
    private BookModel book;
    private String text;
    private UserModel user;

    public String getCommentNums() {
        return commentNums;
    }

    public void setCommentNums(String commentNums) {
        this.commentNums = commentNums;
    }

    public void setAvatarList(ArrayList<LikeUserModel> avatarList) {
        this.avatarList = avatarList;
    }

    public void setBook(BookModel book) {
        this.book = book;
    }

    public void setText(String text) {
        this.text = text;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public BookModel getBook() {
        return book;
    }
}
