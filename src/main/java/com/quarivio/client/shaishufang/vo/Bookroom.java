package com.quarivio.client.shaishufang.vo;

public class Bookroom {
    private String uid;
    private String imageUrl;
    private String vipFlag;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    public String getName() {
        return name;
    }
}
