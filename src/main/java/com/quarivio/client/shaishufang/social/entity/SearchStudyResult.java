/*
 * Read-only search result holding a list of users. Each user has a uid, a headurl and a storename,
 * all kept as strings.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.List;

public class SearchStudyResult {
    private List<SearchStudyResult.UsersBean> users;

    public List<SearchStudyResult.UsersBean> getUsers() {
        return users;
    }

    /**
     * A static nested class, so entries can be created without an outer SearchStudyResult. Each
     * string reads as null until it is filled.
     */
    public static class UsersBean {
        private String uid;
        private String headurl;
        private String storename;

        public String getUid() {
            return uid;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getStorename() {
            return storename;
        }
    }
}
