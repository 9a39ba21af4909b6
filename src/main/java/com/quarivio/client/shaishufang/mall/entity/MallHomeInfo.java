/*
 * Models the mall home payload: title, header image, cart total, the book list that
 * MallBookAdapter shows, and two filter lists of FilterBean key/value pairs. FilterBean and
 * MallBook.inCart are the only parts with setters.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.util.ArrayList;
import java.util.List;

public class MallHomeInfo {
    private String title;
    private String headerImg;
    private double cartPrice;
    private List<MallBook> books;
    private ArrayList<FilterBean> sortColumns;
    private ArrayList<FilterBean> categories;

    public String getTitle() {
        return title;
    }

    public String getHeaderImg() {
        return headerImg;
    }

    public double getCartPrice() {
        return cartPrice;
    }

    public List<MallBook> getBooks() {
        return books;
    }

    public ArrayList<FilterBean> getSortColumns() {
        return sortColumns;
    }

    public ArrayList<FilterBean> getCategories() {
        return categories;
    }

    /**
     * Both key and val are settable strings, so a pair can be changed after loading.
     */
    public static class FilterBean {
        private String key;
        private String val;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }

    public static class MallBook {
        private String bid;
        /**
         * MallBookAdapter treats exactly 1 as already in the cart; 0 or any other value shows the
         * add-to-cart button.
         */
        private int inCart;
        private String name;
        private String author;
        private String img;
        private double price;

        public String getBid() {
            return bid;
        }

        public int getInCart() {
            return inCart;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getImg() {
            return img;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Changing this alone does not redraw the row; the adapter reads the value again only on
         * the next bind.
         */
        public void setInCart(int inCart) {
            this.inCart = inCart;
        }
    }
}
