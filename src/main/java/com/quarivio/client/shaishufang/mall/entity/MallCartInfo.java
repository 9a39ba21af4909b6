/*
 * Models the cart payload: the cart lines, discount and freight settings, a delivery address and a
 * tip text. Only the root's address and each line's chosen and amount fields have setters.
 * Selections, quantities and the address can therefore change in place, while prices and book data
 * stay as loaded.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.util.List;

public class MallCartInfo {
    private List<MallCartInfo.CartListBean> cartList;
    private MallCartInfo.DiscountInfoBean discountInfo;
    private MallCartInfo.FreightInfoBean freightInfo;
    private MallAddress address;
    private String tip;

    public List<MallCartInfo.CartListBean> getCartList() {
        return cartList;
    }

    public MallCartInfo.DiscountInfoBean getDiscountInfo() {
        return discountInfo;
    }

    public MallCartInfo.FreightInfoBean getFreightInfo() {
        return freightInfo;
    }

    public MallAddress getAddress() {
        return address;
    }

    public void setAddress(MallAddress address) {
        this.address = address;
    }

    public String getTip() {
        return tip;
    }

    public static class CartListBean {
        private boolean chosen;
        private int amount;
        /**
         * finalPrice is a double but originalPrice is a String, so only finalPrice can be summed
         * directly; originalPrice needs parsing first.
         */
        private double finalPrice;
        private String originalPrice;
        private int cartId;
        private String bid;
        private String bookImg;
        private String bookName;
        private String bookAuthor;

        public boolean isChosen() {
            return chosen;
        }

        /**
         * Toggling chosen changes only this object, and nothing here recalculates totals.
         */
        public void setChosen(boolean chosen) {
            this.chosen = chosen;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public double getFinalPrice() {
            return finalPrice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public int getCartId() {
            return cartId;
        }

        public String getBid() {
            return bid;
        }

        public String getBookImg() {
            return bookImg;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }
    }

    public static class DiscountInfoBean {
        /**
         * Discount threshold and discount are ints and hold whole units only, unlike the double
         * freight values below.
         */
        private int threshold;
        private int discount;

        public int getThreshold() {
            return threshold;
        }

        public int getDiscount() {
            return discount;
        }
    }

    public static class FreightInfoBean {
        /**
         * threshold and fee are doubles, so fractional amounts such as 0.5 are kept.
         */
        private double threshold;
        private double fee;

        public double getThreshold() {
            return threshold;
        }

        public double getFee() {
            return fee;
        }
    }
}
