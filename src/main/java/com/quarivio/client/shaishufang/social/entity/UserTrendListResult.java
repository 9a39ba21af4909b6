/*
 * Read-only result holding two lists: per-book entries and TrendItem dynamics. Each
 * UserDynamicBooksBean pairs a BookModel with an int dynamicCount, which reads 0 when absent.
 * TrendBookResult keeps the same count as a string.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class UserTrendListResult {
    private List<UserDynamicBooksBean> userDynamicBooks;
    private List<TrendItem> dynamics;

    public List<UserDynamicBooksBean> getUserDynamicBooks() {
        return userDynamicBooks;
    }

    public List<TrendItem> getDynamics() {
        return dynamics;
    }

    public static class UserDynamicBooksBean {
        private BookModel book;
        private int dynamicCount;

        public BookModel getBook() {
            return book;
        }

        public int getDynamicCount() {
            return dynamicCount;
        }
    }
}
