package com.quarivio.client.shaishufang.personal.entity;

public class UpdateUserInfo {
    private String user;

    public String getUser() {
        return user;
    }
}
