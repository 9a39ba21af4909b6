/*
 * One scanned book: ISBN, a numeric status, book id, name, cover and author, all read-only except
 * status.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public class ScannedBook {
    private String isbn;
    /**
     * status is the only field with a setter, so it can be updated on the client after the scan
     * result is parsed.
     */
    private int status;
    private String bid;
    private String name;
    private String img;
    private String author;

    public String getIsbn() {
        return isbn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBid() {
        return bid;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getAuthor() {
        return author;
    }
}
