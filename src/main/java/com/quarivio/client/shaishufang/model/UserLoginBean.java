package com.quarivio.client.shaishufang.model;

public class UserLoginBean {
    private String code;
    private UserModel user;

    public String getCode() {
        return code;
    }

    public UserModel getUser() {
        return user;
    }
}
