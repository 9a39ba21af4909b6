/*
 * Response listing similar books, each with cover, name, author and the two ids sid and bid, all
 * strings and read-only.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class SimilarBookResult {
    private List<SimilarBookResult.BooksBean> books;

    public List<SimilarBookResult.BooksBean> getBooks() {
        return books;
    }

    public static class BooksBean {
        private String img;
        private String name;
        private String author;
        /**
         * sid and bid are kept as separate strings, and this class makes no link between them.
         */
        private String sid;
        private String bid;

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getSid() {
            return sid;
        }

        public String getBid() {
            return bid;
        }
    }
}
