/*
 * Read-only purchase details: a price and a promo value as text, plus the self and stock flags.
 */
package com.quarivio.client.shaishufang.model;

public class JdModel {
    private String m_price;
    private String promo_and;
    /**
     * Both flags read false when never set, so a missing value looks the same as false.
     */
    private boolean self;
    private boolean stock;

    public String getM_price() {
        return m_price;
    }

    public String getPromo_and() {
        return promo_and;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isStock() {
        return stock;
    }
}
