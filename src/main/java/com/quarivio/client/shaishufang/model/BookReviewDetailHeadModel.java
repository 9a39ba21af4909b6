/*
 * Holds the header part of a review detail: creation time string, book, checked flag, title, star
 * value and author, on top of whatever BookReviewTypeModel carries. It is a bean with paired
 * getters and setters and no logic; with no serialVersionUID declared, Java computes the
 * serialized version id from the class shape.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class BookReviewDetailHeadModel extends BookReviewTypeModel implements Serializable{
    private String created_at; //时间戳
    private BookModel book;
    private boolean isChecked;
    private String title;
    /**
     * A float, so fractional star values fit; the setter stores any value unchecked.
     */
    private float startNums;
    private UserModel user;

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public BookModel getBook() {
        return book;
    }

    public void setBook(BookModel book) {
        this.book = book;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getStartNums() {
        return startNums;
    }

    public void setStartNums(float startNums) {
        this.startNums = startNums;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }
}
