/*
 * Holds one user entry for messaging as plain strings filled through setters: uid, userName,
 * province, city and county, storename, headurl, the total and unread counts, lasttime and
 * message.
 */
package com.quarivio.client.shaishufang.vo;

public class MessageUser {
    private String uid;
    private String userName;
    private String province;
    private String city;
    private String county;
    private String storename;
    private String headurl;
    /**
     * Both counts are strings; nothing here parses them or checks that unread stays within total.
     */
    private String total;
    private String unread;
    /**
     * Kept as the text received; no date parsing happens here.
     */
    private String lasttime;
    private String message;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
