/*
 * Pairs an int type with either a title string or a book entry, so that heading rows and book rows
 * can share one list. Each two-argument constructor fills only one of the two, leaving the other
 * null, and the no-argument constructor leaves type 0 and both null.
 */
package com.quarivio.client.shaishufang.social.entity;

public class TrendBookListAdapterItemBean {
    private int type;
    private String title;
    private TrendBookResult.DynamicBooksBean.BooksBean booksBean;

    public TrendBookListAdapterItemBean() {
    }

    public TrendBookListAdapterItemBean(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public TrendBookListAdapterItemBean(int type, TrendBookResult.DynamicBooksBean.BooksBean booksBean) {
        this.type = type;
        this.booksBean = booksBean;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public TrendBookResult.DynamicBooksBean.BooksBean getBooksBean() {
        return booksBean;
    }
}
