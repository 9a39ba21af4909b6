package com.quarivio.client.shaishufang.vo;

public class Region {
    private String name;
    private String id;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
