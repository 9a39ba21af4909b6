package com.quarivio.client.shaishufang.vo;

public class Book {
    private String vipFlag;
    private String imageUrl;
    private String name;
    private String uid;

    public String getVipFlag() {
        return vipFlag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }
}
