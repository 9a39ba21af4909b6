/*
 * Seller kinds that BookSellerBean holds as its sellerType: JD, AMAZON and DD.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public enum SellerEnum {
    JD, AMAZON, DD
}
