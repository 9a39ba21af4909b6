/*
 * Result of a list operation, whose success field is an int rather than a boolean.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public class ListOperationCommonResult {
    private int success;

    public int getSuccess() {
        return success;
    }
}
