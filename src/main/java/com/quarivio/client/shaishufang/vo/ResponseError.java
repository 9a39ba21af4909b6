/*
 * Wraps a single message string fixed at construction; there is no setter.
 */
package com.quarivio.client.shaishufang.vo;

/**
 * An error the server answered instead of a result.
 */
public class ResponseError {
    private String message;

    public ResponseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
