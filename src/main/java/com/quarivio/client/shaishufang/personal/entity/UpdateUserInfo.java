/*
 * Wraps the UserModel of a user-info update; getUser gives null unless the field is filled from
 * outside.
 */
package com.quarivio.client.shaishufang.personal.entity;

import com.quarivio.client.shaishufang.model.UserModel;

public class UpdateUserInfo {
    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
