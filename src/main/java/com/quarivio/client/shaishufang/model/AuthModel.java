/*
 * Read-only pair of strings, fromid and binded; binded is text, not a boolean.
 */
package com.quarivio.client.shaishufang.model;

public class AuthModel {
    private String fromid;
    private String binded;

    public String getFromid() {
        return fromid;
    }

    public String getBinded() {
        return binded;
    }
}
