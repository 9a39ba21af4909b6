/*
 * Read-only holder for one double price, which stays 0.0 when nothing assigns it.
 */
package com.quarivio.client.shaishufang.mall.entity;

public class AddBookToCartResult {
    private double price;

    public double getPrice() {
        return price;
    }
}
