/*
 * Models a list of users plus a total count. Each user carries profile fields and two follow
 * flags. following is the only value with a setter, so it is the one field callers can change on a
 * user after it has been filled in.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class BookCollectUser {
    private List<BookCollectUser.UsersBean> users;
    private int total;

    public List<BookCollectUser.UsersBean> getUsers() {
        return users;
    }

    public int getTotal() {
        return total;
    }

    public static class UsersBean {
        private String headurl;
        private String username;
        private String location;
        private String id;
        /**
         * following and follower are separate flags, so one user can have both set, or neither.
         */
        private boolean following;
        private boolean follower;

        public String getHeadurl() {
            return headurl;
        }

        public String getUsername() {
            return username;
        }

        public String getLocation() {
            return location;
        }

        public String getId() {
            return id;
        }

        public boolean isFollowing() {
            return following;
        }

        public void setFollowing(boolean following) {
            this.following = following;
        }

        public boolean isFollower() {
            return follower;
        }
    }
}
