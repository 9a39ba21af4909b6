/*
 * Holds only the tid of a status change; getTid is its sole reader and nothing here sets it.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public class StatusChangeResult {
    private String tid;

    public String getTid() {
        return tid;
    }
}
