/*
 * Read-only wrapper around a list of BookModel, which is null until the list is filled.
 */
package com.quarivio.client.shaishufang.suggest.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class RecommendBookResult {
    private List<BookModel> books;

    public List<BookModel> getBooks() {
        return books;
    }
}
