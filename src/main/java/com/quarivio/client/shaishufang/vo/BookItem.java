/*
 * Pairs a book's isbn with an id, both kept as plain strings with no checks.
 */
package com.quarivio.client.shaishufang.vo;

public class BookItem {
    private String isbn;
    private String id;

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
