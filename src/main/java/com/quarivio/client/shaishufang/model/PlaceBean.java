package com.quarivio.client.shaishufang.model;

public class PlaceBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
