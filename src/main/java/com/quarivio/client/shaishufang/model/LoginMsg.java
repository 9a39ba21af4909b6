package com.quarivio.client.shaishufang.model;

public class LoginMsg {
    private int code;
    private UserModel user;

    public int getCode() {
        return code;
    }

    public UserModel getUser() {
        return user;
    }
}
