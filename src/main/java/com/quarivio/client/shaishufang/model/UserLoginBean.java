package com.quarivio.client.shaishufang.model;

public class UserLoginBean {
    private int code;
    private UserModel user;

    public int getCode() {
        return code;
    }

    public UserModel getUser() {
        return user;
    }
}
