/*
 * A featured book as four read-only strings: cover, name, author and the book id bid. Every field
 * is a String, so Java serialization needs nothing more.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class TopBookBean implements Serializable {
    private String cover;
    private String name;
    private String author;
    private String bid;

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getBid() {
        return bid;
    }
}
