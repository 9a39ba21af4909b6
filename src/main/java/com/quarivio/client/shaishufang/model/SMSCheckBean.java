/*
 * The result of an SMS code check: two ints, check and code, that read 0 when never set, plus a
 * message, a username and the user's info.
 */
package com.quarivio.client.shaishufang.model;

public class SMSCheckBean {
    private int check;
    private String msg;
    private UserModel userinfo;
    private int code;
    private String username;

    public int getCheck() {
        return check;
    }

    public String getMsg() {
        return msg;
    }

    public UserModel getUserinfo() {
        return userinfo;
    }

    public int getCode() {
        return code;
    }

    public String getUsername() {
        return username;
    }
}
