/*
 * Carries one int count, which reads 0 when never set.
 */
package com.quarivio.client.shaishufang.model;

public class CountModel {
    private int count;

    public int getCount() {
        return count;
    }
}
