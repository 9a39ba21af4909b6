/*
 * Wraps one list of recent books; the list is null, not empty, until setRecentBooks is called.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class RecentBooksList {
    private List<BookModel> recentBooks;

    public List<BookModel> getRecentBooks() {
        return recentBooks;
    }

    public void setRecentBooks(List<BookModel> recentBooks) {
        this.recentBooks = recentBooks;
    }
}
