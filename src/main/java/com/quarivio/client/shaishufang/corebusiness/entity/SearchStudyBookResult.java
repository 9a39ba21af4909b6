/*
 * Same shape as SearchAllBookResult: one list of BookModel under books, read through getBooks.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class SearchStudyBookResult {
    private List<BookModel> books;

    public List<BookModel> getBooks() {
        return books;
    }
}
