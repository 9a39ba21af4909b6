/*
 * A coded reply whose users sit under result, so reach them through getResult().getUsers() and
 * check result for null first. The code is text.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class UserAvatars {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<UserModel> users;

        public List<UserModel> getUsers() {
            return users;
        }
    }
}
