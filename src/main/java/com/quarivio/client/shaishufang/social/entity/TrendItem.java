/*
 * One trend post as serializable data: its author, text, quote, images, books, comments and likes,
 * plus int flags and counters. Only hasLike, likeCount and commentCount have setters. These three
 * can change on an item that is already held, while every other field stays as filled. The nested
 * LikeBean and CommentBean each hold one user and a time string. TimelineBean extends this class,
 * and TrendListResult, BookTrendList and UserTrendListResult hold lists of it.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import java.io.Serializable;
import java.util.List;

/**
 * Serializing an item works only if every value it holds is serializable. That includes the
 * concrete lists behind the List-typed fields and the model objects inside them.
 */
public class TrendItem implements Serializable {
    private UserModel user;
    private int display;
    private int hasEdited;
    /**
     * An int here, while CommentItem, LikeBean and CommentBean keep createTime as a String.
     */
    private int createTime;
    private int score;
    private int page;
    /**
     * An int rather than a boolean. setHasLike stores any value unchecked, so keeping it
     * consistent with likeCount is up to the caller.
     */
    private int hasLike;
    private int likeCount;
    private String tid;
    private int commentCount;
    private TrendItem.LikeBean like;
    private TrendItem.CommentBean comment;
    private String content;
    private String quote;
    private List<String> images;
    private List<BookModel> books;
    private List<CommentItem> comments;
    private List<LikeUserModel> userLikeList;
    private int editable;

    public UserModel getUser() {
        return user;
    }

    public int getDisplay() {
        return display;
    }

    public int getHasEdited() {
        return hasEdited;
    }

    public int getCreateTime() {
        return createTime;
    }

    public int getScore() {
        return score;
    }

    public int getPage() {
        return page;
    }

    public int getHasLike() {
        return hasLike;
    }

    /**
     * Changes only this object. Any other copy of the same item, such as one deserialized from an
     * extra, keeps its old value.
     */
    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Stored exactly as given, with no range check.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getTid() {
        return tid;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * The comments list is not touched, so after a call the count and getComments().size() can
     * differ.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public TrendItem.LikeBean getLike() {
        return like;
    }

    public TrendItem.CommentBean getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public String getQuote() {
        return quote;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show in this item. It is null
     * when never filled.
     */
    public List<String> getImages() {
        return images;
    }

    public List<BookModel> getBooks() {
        return books;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public List<LikeUserModel> getUserLikeList() {
        return userLikeList;
    }

    public int getEditable() {
        return editable;
    }

    /**
     * CommentBean and LikeBean are Serializable as well, because they sit in fields of a
     * Serializable TrendItem. Their fields are named userX and contentX, with the X, which gives
     * the getters getUserX and getContentX.
     */
    public static class CommentBean implements Serializable {
        private UserModel userX;
        private String contentX;
        private String createTime;

        public UserModel getUserX() {
            return userX;
        }

        public String getContentX() {
            return contentX;
        }

        public String getCreateTime() {
            return createTime;
        }
    }

    /**
     * Holds just one user and a time string. That time is text, unlike the int createTime of the
     * enclosing item.
     */
    public static class LikeBean implements Serializable {
        private UserModel userX;
        private String createTime;

        public UserModel getUserX() {
            return userX;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
