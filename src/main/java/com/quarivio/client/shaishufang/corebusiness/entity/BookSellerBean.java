/*
 * One seller's offer for a book: which seller as a SellerEnum, a price, and the two flags self and
 * stock. It is a plain mutable holder with a getter and setter for each field.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public class BookSellerBean {
    private SellerEnum sellerType;
    /**
     * Price is a double, so sums or comparisons of prices carry floating-point rounding.
     */
    private double price;
    private boolean self;
    private boolean stock;

    public SellerEnum getSellerType() {
        return sellerType;
    }

    public void setSellerType(SellerEnum sellerType) {
        this.sellerType = sellerType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }
}
