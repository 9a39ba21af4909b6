package com.quarivio.client.shaishufang.model;

public class ExcerptModel {
    private String content;
    private String quote;

    public String getContent() {
        return content;
    }

    public String getQuote() {
        return quote;
    }
}
