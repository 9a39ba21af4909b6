/*
 * Describes one book. Its text details (name, isbn, author, press, publictime) sit next to the bid
 * and id keys, the in_cart, categoryname and imageFile strings, two int states, and an optional
 * Bitmap with a havePic flag. It is Serializable, but the Bitmap is not carried across.
 */
package com.quarivio.client.shaishufang.vo;

import android.graphics.Bitmap;
import java.io.Serializable;

public class ScanBook implements Serializable {
    private String name;
    private int status;
    /**
     * Defaults to 0 until set; the meaning of each value comes from callers, not from this class.
     */
    private int updateResultStatus;
    private String url;
    private String isbn;
    private String bid;
    /**
     * Tracked separately from image, so it can stay true after the image is lost to serialization;
     * check image for null before drawing.
     */
    private boolean havePic;
    private String author;
    private String press;
    /**
     * Held as text; no date parsing happens here.
     */
    private String publictime;
    /**
     * transient, so Java serialization skips it: a deserialized ScanBook always has a null image,
     * whatever it held before.
     */
    private transient Bitmap image;
    /**
     * Kept as a string as received, not a boolean; nothing here parses it.
     */
    private String in_cart;
    private String id;
    private String categoryname;
    private String imageFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUpdateResultStatus() {
        return updateResultStatus;
    }

    public void setUpdateResultStatus(int updateResultStatus) {
        this.updateResultStatus = updateResultStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public boolean getHavePic() {
        return havePic;
    }

    public void setHavePic(boolean havePic) {
        this.havePic = havePic;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getIn_cart() {
        return in_cart;
    }

    public void setIn_cart(String in_cart) {
        this.in_cart = in_cart;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
}
