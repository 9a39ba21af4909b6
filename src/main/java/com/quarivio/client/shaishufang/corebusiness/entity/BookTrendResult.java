/*
 * Response wrapper holding a list of TrendItem entries under the field dynamics, read through one
 * getter.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import com.quarivio.client.shaishufang.social.entity.TrendItem;
import java.util.ArrayList;

public class BookTrendResult {
    private ArrayList<TrendItem> dynamics;

    public ArrayList<TrendItem> getDynamics() {
        return dynamics;
    }
}
