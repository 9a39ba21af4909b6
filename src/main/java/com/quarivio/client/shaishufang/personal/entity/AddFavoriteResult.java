/*
 * Holds the remaining count as an int and the total as text, with getters only and no setters.
 */
package com.quarivio.client.shaishufang.personal.entity;

public class AddFavoriteResult {
    private int remain;
    private String total;

    public int getRemain() {
        return remain;
    }

    public String getTotal() {
        return total;
    }
}
