/*
 * Holds a list of books in one field; the list is null until filled in.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class BooksListBean {
    private ArrayList<BookModel> books;

    public ArrayList<BookModel> getBooks() {
        return books;
    }
}
