/*
 * Read-only result that pairs one book and its int score with a list of trend items. References
 * that were never filled read as null, and the score reads as 0.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class BookTrendList {
    private BookModel book;
    private int bookScore;
    private List<TrendItem> dynamics;

    public BookModel getBook() {
        return book;
    }

    public int getBookScore() {
        return bookScore;
    }

    public List<TrendItem> getDynamics() {
        return dynamics;
    }
}
