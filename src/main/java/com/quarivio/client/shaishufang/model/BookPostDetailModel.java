/*
 * Read-only book post holding its author, creation time, title, ordered content blocks, the book,
 * id, score, and two booleans, disclose and praised.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BookPostDetailModel implements Serializable {
    private UserModel user;
    private String created_at;
    private String title;
    private boolean disclose;
    /**
     * content is an ArrayList of Serializable items, so the whole post serializes as long as its
     * UserModel does too.
     */
    private ArrayList<BookPostContentItem> content;
    private BookModel book;
    private String id;
    /**
     * score is a String here, unlike BookModel's float score.
     */
    private String score;
    private boolean praised;

    public UserModel getUser() {
        return user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisclose() {
        return disclose;
    }

    public ArrayList<BookPostContentItem> getContent() {
        return content;
    }

    public BookModel getBook() {
        return book;
    }

    public String getId() {
        return id;
    }

    public String getScore() {
        return score;
    }

    public boolean isPraised() {
        return praised;
    }
}
