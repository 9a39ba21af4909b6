/*
 * Response of a book-list query: a message string plus a list of books, each with an id, cover
 * image, name, author and an int hide flag.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class BookListResult {
    private List<BookListResult.BooksBean> books;
    private String msg;

    public List<BookListResult.BooksBean> getBooks() {
        return books;
    }

    public String getMsg() {
        return msg;
    }

    public static class BooksBean {
        private String bid;
        private String img;
        private String name;
        private String author;
        /**
         * The only mutable field. Every other field stays as parsed, but hide can be changed in
         * place on a received book through setHide.
         */
        private int hide;

        public String getBid() {
            return bid;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public int getHide() {
            return hide;
        }

        public void setHide(int hide) {
            this.hide = hide;
        }
    }
}
