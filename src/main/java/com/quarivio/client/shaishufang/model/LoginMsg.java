/*
 * Holds a sign-in reply with an int code and the user. A code that was never set reads 0, the same
 * as a successful sign-in.
 */
package com.quarivio.client.shaishufang.model;

/** code: 0 signed in, 1 wrong password or code, 2 no such user (callers switch on the number). */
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
