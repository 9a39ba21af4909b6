/*
 * Models the cart as a list of entries. Each entry is a book with display fields and prices as
 * text, plus three nested holders that each carry one int price.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class CartListModel {
    /**
     * Null if never filled in; check before iterating.
     */
    private List<CartBean> cart;

    public List<CartBean> getCart() {
        return cart;
    }

    public static class CartBean {
        /**
         * price and ori_price are text, while the nested prices are ints, so convert one side
         * before comparing them.
         */
        private String price;
        private String bid;
        /**
         * Any of jd, amazon and dd may be null, so check each one before calling getPrice.
         */
        private CartListModel.CartBean.JdBean jd;
        private CartListModel.CartBean.AmazonBean amazon;
        private CartListModel.CartBean.DdBean dd;
        private String image;
        private String name;
        private String author;
        private String ori_price;

        public String getPrice() {
            return price;
        }

        public String getBid() {
            return bid;
        }

        public CartListModel.CartBean.JdBean getJd() {
            return jd;
        }

        public CartListModel.CartBean.AmazonBean getAmazon() {
            return amazon;
        }

        public CartListModel.CartBean.DdBean getDd() {
            return dd;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getOri_price() {
            return ori_price;
        }

        /**
         * The three nested holders share one shape: an int price that reads 0 when never set.
         * Because of that, 0 alone can't tell a missing price from a zero one.
         */
        public static class AmazonBean {
            private int price;

            public int getPrice() {
                return price;
            }
        }

        public static class DdBean {
            private int price;

            public int getPrice() {
                return price;
            }
        }

        public static class JdBean {
            private int price;

            public int getPrice() {
                return price;
            }
        }
    }
}
