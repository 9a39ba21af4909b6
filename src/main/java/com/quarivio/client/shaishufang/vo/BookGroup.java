package com.quarivio.client.shaishufang.vo;

import java.util.ArrayList;

public class BookGroup {
    private String status;
    private String name;
    private String shortCategory;
    private String bookCount;
    private String coverUrl;
    public ArrayList<ScanBook> books = new ArrayList<>();
    private String count;
    private String imageUrl;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBid() {
        return bid;
    }

    public String getIsbn() {
        return isbn;
    }
}
