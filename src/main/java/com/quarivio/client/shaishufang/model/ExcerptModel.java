/*
 * An excerpt as two read-only strings, content and quote, kept in a Serializable object.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class ExcerptModel implements Serializable {
    private String content;
    private String quote;

    public String getContent() {
        return content;
    }

    public String getQuote() {
        return quote;
    }
}
