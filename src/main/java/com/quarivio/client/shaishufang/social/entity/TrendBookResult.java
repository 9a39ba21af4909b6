/*
 * Read-only result in three levels. The top level holds dated groups and a totalBooks count. Each
 * DynamicBooksBean pairs a dateFormat string with its books. Each BooksBean pairs a BookModel with
 * a dynamicCount. Both counts are kept as strings, so callers must parse them to get numbers and
 * must expect null when they were never filled. UserTrendListResult, by contrast, keeps
 * dynamicCount as an int.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class TrendBookResult {
    private List<DynamicBooksBean> dynamicBooks;
    private String totalBooks;

    public List<DynamicBooksBean> getDynamicBooks() {
        return dynamicBooks;
    }

    public String getTotalBooks() {
        return totalBooks;
    }

    /**
     * Static nested classes, so group and book entries need no outer instance.
     */
    public static class DynamicBooksBean {
        private String dateFormat;
        private List<TrendBookResult.DynamicBooksBean.BooksBean> books;

        public String getDateFormat() {
            return dateFormat;
        }

        public List<TrendBookResult.DynamicBooksBean.BooksBean> getBooks() {
            return books;
        }

        public static class BooksBean {
            private BookModel book;
            private String dynamicCount;

            public BookModel getBook() {
                return book;
            }

            public String getDynamicCount() {
                return dynamicCount;
            }
        }
    }
}
