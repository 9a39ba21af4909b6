/*
 * Holds one string value, hold, which can only be read through its getter.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public class AddBookResult {
    private String hold;

    public String getHold() {
        return hold;
    }
}
