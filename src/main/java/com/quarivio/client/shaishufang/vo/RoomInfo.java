/*
 * Holds a room's userId, ubid, name, url and isHuangdao as plain strings, set through setters with
 * no checks.
 */
package com.quarivio.client.shaishufang.vo;

public class RoomInfo {
    private String userId;
    private String ubid;
    private String name;
    private String url;
    /**
     * A string flag kept as received; nothing here parses it.
     */
    private String isHuangdao;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUbid(String ubid) {
        this.ubid = ubid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsHuangdao(String isHuangdao) {
        this.isHuangdao = isHuangdao;
    }
}
