/*
 * Read-only holder of one tid string, the same field name that TrendItem uses. It is null until
 * filled.
 */
package com.quarivio.client.shaishufang.social.entity;

public class ShowBookResult {
    private String tid;

    public String getTid() {
        return tid;
    }
}
