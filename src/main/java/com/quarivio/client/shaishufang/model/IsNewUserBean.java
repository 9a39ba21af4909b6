/*
 * Says whether a user is new through an int isnew, which reads 0 when never set, together with
 * that user's details.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class IsNewUserBean implements Serializable {
    private int isnew;
    /**
     * This is typed as UserModel, not the nested UserBean, so getUser never returns a UserBean.
     */
    private UserModel user;

    public int getIsnew() {
        return isnew;
    }

    public UserModel getUser() {
        return user;
    }

    /**
     * A smaller read-only user record: avatar url, name, mobile and email.
     */
    public static class UserBean implements Serializable {
        private String headurl;
        private String username;
        private String mobile;
        private String email;

        public String getHeadurl() {
            return headurl;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }
    }
}
