/*
 * Holds one AmazonModel for each of the fields amazon, jd and dd. Being Serializable, it can
 * travel in an Intent only if AmazonModel is Serializable too.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import com.quarivio.client.shaishufang.model.AmazonModel;
import java.io.Serializable;

public class BookSellerInfo implements Serializable {
    private AmazonModel amazon;
    private AmazonModel jd;
    private AmazonModel dd;

    public AmazonModel getAmazon() {
        return amazon;
    }

    public AmazonModel getJd() {
        return jd;
    }

    public AmazonModel getDd() {
        return dd;
    }
}
