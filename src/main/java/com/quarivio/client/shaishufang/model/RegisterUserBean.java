/*
 * Wraps one UserModel in a user field, which is null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class RegisterUserBean {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
