/*
 * Describes a group of books by name, category, count and cover, and carries the ScanBook entries
 * in it; every value is stored as given, with no parsing.
 */
package com.quarivio.client.shaishufang.vo;

import java.util.ArrayList;

public class BookGroup {
    private String status;
    private String name;
    private String shortCategory;
    /**
     * Held as text and never compared with books.size(), because the count and the list are set
     * separately.
     */
    private String bookCount;
    private String coverUrl;
    /**
     * Public and starts as an empty list, so callers can add to it directly without a null check;
     * setBooks replaces the list object itself.
     */
    public ArrayList<ScanBook> books = new ArrayList<>();
    private String bid;
    private String isbn;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortCategory() {
        return shortCategory;
    }

    public void setShortCategory(String shortCategory) {
        this.shortCategory = shortCategory;
    }

    public String getBookCount() {
        return bookCount;
    }

    public void setBookCount(String bookCount) {
        this.bookCount = bookCount;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public ArrayList<ScanBook> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<ScanBook> books) {
        this.books = books;
    }

    /** The oldest home's name for the book count. */
    public String getCount() {
        return bookCount;
    }

    /**
     * Writes the same field as setBookCount, so whichever of the two setters runs last wins.
     */
    public void setCount(String count) {
        this.bookCount = count;
    }

    /** The oldest home's name for the cover. */
    public String getImageUrl() {
        return coverUrl;
    }

    public String getBid() {
        return bid;
    }

    public String getIsbn() {
        return isbn;
    }
}
