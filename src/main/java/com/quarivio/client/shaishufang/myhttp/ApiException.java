package com.quarivio.client.shaishufang.myhttp;

/**
 * The server's answer carried an error code; the message is the server's error text.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
