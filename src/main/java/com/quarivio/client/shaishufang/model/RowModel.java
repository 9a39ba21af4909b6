/*
 * Carries one int row, which reads 0 when never set.
 */
package com.quarivio.client.shaishufang.model;

public class RowModel {
    private int row;

    public int getRow() {
        return row;
    }
}
