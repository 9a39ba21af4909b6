/*
 * Wraps a single list of books, null until filled in.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class LoverListBean {
    private ArrayList<BookModel> books;

    public ArrayList<BookModel> getBooks() {
        return books;
    }
}
