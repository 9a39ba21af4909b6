/*
 * Groups the purchase details for one book under two fields, amazon and jd; either may be null.
 */
package com.quarivio.client.shaishufang.model;

public class BookPurchasesInfoModel {
    private AmazonModel amazon;
    private JdModel jd;

    public AmazonModel getAmazon() {
        return amazon;
    }

    public JdModel getJd() {
        return jd;
    }
}
