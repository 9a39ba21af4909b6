/*
 * Carries a total as text; parse it before arithmetic.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class TotalBean implements Serializable {
    private String total;

    public String getTotal() {
        return total;
    }
}
