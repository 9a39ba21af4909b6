/*
 * Holds one verify string, null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class VerifyBean {
    private String verify;

    public String getVerify() {
        return verify;
    }
}
