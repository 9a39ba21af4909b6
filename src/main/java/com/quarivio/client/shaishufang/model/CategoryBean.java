/*
 * One category of books: its names, a count as text, its books, an image, and a status given both
 * as an int code and as a display name. It is Serializable, so the books it holds must be
 * serializable as well.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryBean implements Serializable {
    private String categoryname;
    /**
     * The total is text; parse it before arithmetic, and expect parsing to fail on null or
     * non-digits.
     */
    private String total;
    private String shortcategory;
    /**
     * setBooks keeps the very list it is given, so later changes the caller makes to that list
     * show through here.
     */
    private ArrayList<BookModel> books;
    private String statusname;
    private String img;
    /**
     * Status has a getter but no setter, so no method here changes it; it reads 0 when never set.
     */
    private int status;

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getShortcategory() {
        return shortcategory;
    }

    public void setShortcategory(String shortcategory) {
        this.shortcategory = shortcategory;
    }

    public ArrayList<BookModel> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<BookModel> books) {
        this.books = books;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }
}
