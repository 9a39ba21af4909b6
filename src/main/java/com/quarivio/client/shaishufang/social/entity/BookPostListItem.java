/*
 * Holds one row of a list built from a book post: an int type code plus optional payload fields
 * for a user, text, a quote, a book, an uploaded image, a list of liking users, a comment and a
 * more-comments flag. Nothing in the class ties a type to the fields it fills. The code that
 * builds rows sets whatever a given type needs, and the code that draws rows must read the type
 * first. Every payload field starts null, and hasMoreComment starts false, until its setter is
 * called.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UploadImageModel;
import com.quarivio.client.shaishufang.model.UserModel;

import java.util.ArrayList;

public class BookPostListItem {
    /**
     * The codes run from 0 to 8 without gaps, nine in all. The constructor and setType accept any
     * int without checking it against them.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_BOOK = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_QUOTE = 4;
    public static final int TYPE_POST_BOOK = 5;
    public static final int TYPE_LIKE_LIST = 6;
    public static final int TYPE_COMMENT = 7;
    public static final int TYPE_COMMENT_MORE = 8;

    private int type;

    private UserModel userModel;

    private String text;

    private String quote;

    private BookModel bookModel;

    private UploadImageModel imageModel;

    /**
     * Stored and returned as the same reference, so a caller that edits the returned list changes
     * this row.
     */
    private ArrayList<LikeUserModel> likeUserModels;

    /**
     * Stays false unless set, so a row reports no further comments by default.
     */
    private boolean hasMoreComment = false;

    private BookPostCommentModel bookPostCommentModel;

    public BookPostListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public BookModel getBookModel() {
        return bookModel;
    }

    public void setBookModel(BookModel bookModel) {
        this.bookModel = bookModel;
    }

    public UploadImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(UploadImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public ArrayList<LikeUserModel> getLikeUserModels() {
        return likeUserModels;
    }

    public void setLikeUserModels(ArrayList<LikeUserModel> likeUserModels) {
        this.likeUserModels = likeUserModels;
    }

    public BookPostCommentModel getBookPostCommentModel() {
        return bookPostCommentModel;
    }

    public void setBookPostCommentModel(BookPostCommentModel bookPostCommentModel) {
        this.bookPostCommentModel = bookPostCommentModel;
    }

    public boolean isHasMoreComment() {
        return hasMoreComment;
    }

    public void setHasMoreComment(boolean hasMoreComment) {
        this.hasMoreComment = hasMoreComment;
    }
}
