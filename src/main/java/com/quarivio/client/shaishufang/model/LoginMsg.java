package com.quarivio.client.shaishufang.model;

public class LoginMsg {
    private String code;
    private UserModel user;

    public String getCode() {
        return code;
    }

    public UserModel getUser() {
        return user;
    }
}
