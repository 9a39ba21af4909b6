/*
 * Describes one book for display: name, writer, press, isbn, categoryname, the bid and sid
 * strings, a url and an in-memory Bitmap; every accessor stores or returns the value unchanged.
 */
package com.quarivio.client.shaishufang.vo;

import android.graphics.Bitmap;

public class ManualBook {
    private String categoryname;
    private String bid;
    private String url;
    /**
     * Held in memory next to url; nothing here loads it from url, so it stays null until a caller
     * sets it.
     */
    private Bitmap image;
    private String name;
    private String writer;
    private String press;
    /**
     * Text as received; nothing here turns it into a number or flag.
     */
    private String hold;
    private String sid;
    /**
     * A string kept as is; nothing here parses it or orders by it.
     */
    private String time;
    private String isbn;

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWriter() {
        return writer;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public String getHold() {
        return hold;
    }

    public void setHold(String hold) {
        this.hold = hold;
    }

    public String getSid() {
        return sid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
}
