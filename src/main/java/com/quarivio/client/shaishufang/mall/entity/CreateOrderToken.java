/*
 * Collects the inputs for creating an order through setters only. With no getters, its values
 * leave the object only through Java serialization or reflection.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.io.Serializable;

public class CreateOrderToken implements Serializable {
    private String bids;
    private String amount;
    private String price;
    /**
     * totalFee is the only numeric field; bids, amount, price and addressId are all stored as
     * text.
     */
    private float totalFee;
    private String payWay;
    private String addressId;

    public void setBids(String bids) {
        this.bids = bids;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTotalFee(float totalFee) {
        this.totalFee = totalFee;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
