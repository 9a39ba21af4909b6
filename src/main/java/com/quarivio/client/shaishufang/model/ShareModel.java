/*
 * Holds one share url, null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class ShareModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
