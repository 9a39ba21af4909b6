/*
 * Holds success as text with a getter only; nothing here converts it to a flag.
 */
package com.quarivio.client.shaishufang.personal.entity;

public class SuccessResult {
    private String success;

    public String getSuccess() {
        return success;
    }
}
