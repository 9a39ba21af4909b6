/*
 * A list of people with an int total; each entry gives the follow value, uid, avatar url, username
 * and place parts, all as text.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class FriendsResult {
    /**
     * The total is sent apart from the list, so it need not equal list.size().
     */
    private int total;
    private List<FriendsResult.ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<FriendsResult.ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * Follow is the only field with a setter, so callers can change an entry's follow value in
         * place after loading; every other field is fixed here.
         */
        private String follow;
        private String uid;
        private String headurl;
        private String username;
        /**
         * Province, city and county are separate strings; join them yourself, and expect any of
         * them to be null.
         */
        private String province;
        private String city;
        private String county;

        public String getFollow() {
            return follow;
        }

        public void setFollow(String follow) {
            this.follow = follow;
        }

        public String getUid() {
            return uid;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getUsername() {
            return username;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getCounty() {
            return county;
        }
    }
}
