/*
 * Holds one comment on a book as plain strings (author, title, text, date, link, uid and headUrl),
 * each stored through a setter exactly as given, with no checks or conversion.
 */
package com.quarivio.client.shaishufang.vo;

public class BookComment {
    private String author;
    private String title;
    private String text;
    /**
     * Kept as the text it arrives in; nothing here parses or checks it as a date.
     */
    private String date;
    private String link;
    private String uid;
    private String headUrl;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
