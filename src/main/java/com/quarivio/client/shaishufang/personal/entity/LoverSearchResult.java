/*
 * Wraps the BookModel list of a lover search; books has no initializer or setter here, so getBooks
 * gives null unless it is filled from outside.
 */
package com.quarivio.client.shaishufang.personal.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class LoverSearchResult {
    private List<BookModel> books;

    public List<BookModel> getBooks() {
        return books;
    }
}
