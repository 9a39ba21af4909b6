/*
 * Read-only book card with one settable field, in_cart, so its cart state can change after
 * loading. hold and in_cart are ints here, whereas BookModel keeps hold as a string.
 */
package com.quarivio.client.shaishufang.model;

public class BookGalleryCard {
    private int in_cart;
    private int hold;
    private String bid;
    private String author;
    private String name;
    private String image;
    private String desc;

    public int getIn_cart() {
        return in_cart;
    }

    public void setIn_cart(int in_cart) {
        this.in_cart = in_cart;
    }

    public int getHold() {
        return hold;
    }

    public String getBid() {
        return bid;
    }

    public String getAuthor() {
        return author;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }
}
