package com.quarivio.client.shaishufang.vo;

public class Book2 {
    private String isbn;
    private String id;

    public String getIsbn() {
        return isbn;
    }

    public String getId() {
        return id;
    }
}
