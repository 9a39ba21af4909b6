/*
 * Wraps one UserModel behind a getter; it stays null until something fills the field.
 */
package com.quarivio.client.shaishufang.personal.entity;

import com.quarivio.client.shaishufang.model.UserModel;

public class RegisterResult {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
