/*
 * A mutable holder that callers fill through its setters to describe a review of one book: score,
 * disclose flag, title, text and book id.
 */
package com.quarivio.client.shaishufang.model;

public class BookReviewPostModel {
    private int score;
    /**
     * Disclose is an int here, not a boolean as on the read side; it is 0 until setDisclose is
     * called.
     */
    private int disclose;
    private String title;
    private String content;
    /**
     * bid names the reviewed book and stays 0 until setBid is called.
     */
    private int bid;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDisclose() {
        return disclose;
    }

    public void setDisclose(int disclose) {
        this.disclose = disclose;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
}
