/*
 * Read-only record of one book comment: ids, avatar URL, author, date, text, action text, quote
 * and a list of URL strings. Every scalar field is a string, the date included. urls stays null
 * when absent, so check it before iterating.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class BookCommentModel {
    private String tid;
    private String headurl;
    private String uid;
    private String date;
    private String author;
    private String text;
    private String action_text;
    private String quote;
    private List<String> urls;

    public String getTid() {
        return tid;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getUid() {
        return uid;
    }

    public String getDate() {
        return date;
    }

    public String getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    public String getAction_text() {
        return action_text;
    }

    public String getQuote() {
        return quote;
    }

    public List<String> getUrls() {
        return urls;
    }
}
