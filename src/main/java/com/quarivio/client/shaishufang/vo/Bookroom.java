/*
 * Holds one bookroom's uid, name, image URL and vipFlag as plain strings, set and read through
 * accessors with no validation.
 */
package com.quarivio.client.shaishufang.vo;

public class Bookroom {
    private String uid;
    private String imageUrl;
    /**
     * Stored as the text received; nothing here turns it into a boolean.
     */
    private String vipFlag;
    private String name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
