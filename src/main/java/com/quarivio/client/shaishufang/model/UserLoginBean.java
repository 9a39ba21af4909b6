/*
 * Holds a sign-in reply with an int code and the user. A code that was never set reads 0, the same
 * as signed in.
 */
package com.quarivio.client.shaishufang.model;

/** code: 0 signed in, 1 wrong password, 2 no such user (the caller switches on the number). */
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
