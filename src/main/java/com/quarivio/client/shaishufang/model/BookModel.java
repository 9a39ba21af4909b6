/*
 * Full book record with setters for most fields; createtime, bImg, categoryname, index_color,
 * score, star, size and price are read-only. It must be Serializable because BookPostContentItem
 * and BookPostDetailModel are Serializable and both hold a BookModel.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class BookModel implements Serializable {
    private String author;
    /**
     * hold is a String here but an int in BookGalleryCard, so values need converting when copied
     * between the two.
     */
    private String hold;
    private String status;
    private String bid;
    private String desc;
    /**
     * in_cart is an int, matching BookGalleryCard.in_cart, so the two can be copied directly.
     */
    private int in_cart;
    private String isbn;
    private String name;
    private String press;
    /**
     * publictime and createtime are strings, so any date handling needs parsing first.
     */
    private String publictime;
    private String createtime;
    private String img;
    /**
     * bImg's getter is getbImg, with a lowercase b after get.
     */
    private String bImg;
    /**
     * my_score, score and star are floats and default to 0.0 when not set.
     */
    private float my_score;
    private String sid;
    private String categoryname;
    private String index_color;
    private float score;
    private float star;
    private String size;
    /**
     * price is a String here, while MallBook.price is a double, so parse it before comparing the
     * two.
     */
    private String price;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHold() {
        return hold;
    }

    public void setHold(String hold) {
        this.hold = hold;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIn_cart() {
        return in_cart;
    }

    public void setIn_cart(int in_cart) {
        this.in_cart = in_cart;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public String getPublictime() {
        return publictime;
    }

    public void setPublictime(String publictime) {
        this.publictime = publictime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getbImg() {
        return bImg;
    }

    public float getMy_score() {
        return my_score;
    }

    public void setMy_score(float my_score) {
        this.my_score = my_score;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public String getIndex_color() {
        return index_color;
    }

    public float getScore() {
        return score;
    }

    public float getStar() {
        return star;
    }

    public String getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }
}
