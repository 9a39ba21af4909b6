/*
 * A read-only view of one book review: its body as typed items, the reviewer, the reviewed book, a
 * score, title, summary and time, and three flags for the viewer.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class BookReviewDetailModel {
    /**
     * The score arrives as text; parse it before comparing or summing.
     */
    private String score;
    private String title;
    /**
     * The body is an ordered list of items, each with its own type and value, kept in the order
     * received.
     */
    private ArrayList<BookReviewItemType> content;
    private String id;
    private UserModel user;
    private String created_at;
    private String summary;
    private BookModel book;
    /**
     * These three flags read false when never set, so a missing value looks like not disclosed,
     * not followed and not praised.
     */
    private boolean disclose;
    private boolean followed;
    private boolean praised;

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<BookReviewItemType> getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public UserModel getUser() {
        return user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getSummary() {
        return summary;
    }

    public BookModel getBook() {
        return book;
    }

    public boolean isDisclose() {
        return disclose;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isPraised() {
        return praised;
    }
}
