/*
 * Unchecked, so it can be thrown inside stream operators without being declared; it keeps only a
 * message.
 */
package com.quarivio.client.shaishufang.myhttp;

/**
 * A failure envelope from the server (code other than "10000"); the message is the server's
 * error text.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
