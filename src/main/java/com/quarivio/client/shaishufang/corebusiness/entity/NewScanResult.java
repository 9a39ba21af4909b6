/*
 * Result of submitting scanned books: three counts plus a list of BooksBean entries. Each entry
 * carries an id, cover, name, status and ISBN, all as strings.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class NewScanResult {
    /**
     * total, succeed and aborted are independent ints from the response. Nothing here checks that
     * succeed plus aborted equals total.
     */
    private int total;
    private int succeed;
    private int aborted;
    private List<BooksBean> books;

    public int getTotal() {
        return total;
    }

    public int getSucceed() {
        return succeed;
    }

    public int getAborted() {
        return aborted;
    }

    public List<BooksBean> getBooks() {
        return books;
    }

    public static class BooksBean {
        private String bid;
        private String img;
        private String name;
        private String status;
        private String isbn;

        public String getBid() {
            return bid;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getIsbn() {
            return isbn;
        }
    }
}
