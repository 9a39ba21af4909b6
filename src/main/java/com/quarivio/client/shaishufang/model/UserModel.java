/*
 * The app's main user record: profile text, contact details, location parts, follow state and
 * counts, and a nested Bind of account link flags. Most values are strings, including counts such
 * as books_count and timeline_num, while the follow counts are ints. The record is Serializable,
 * so it and its Bind travel whole. Some fields have setters so callers can change a loaded user in
 * place, for example after editing a profile or following someone.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private String username;
    private String headurl;
    /**
     * uid and id are separate fields with their own getters, and only uid can be set here.
     */
    private String uid;
    private String mobile;
    private String id;
    private String email;
    private String password;
    private String storename;
    private String province;
    private String city;
    private String county;
    private String validateemail;
    private String douban_apikey;
    /**
     * Follow flags read false and follow counts read 0 when never set.
     */
    private boolean following;
    private int following_num;
    private int followers_num;
    private boolean follower;
    private String create_time;
    /**
     * timeline_num and books_count are text, unlike the int follow counts, so parse them before
     * arithmetic.
     */
    private String timeline_num;
    private String location;
    private String books_count;
    private boolean each_follow;
    private String introduction;
    private String totalCollections;
    private String is_new_password;
    private String address;
    private Bind bind;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStorename() {
        return storename;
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

    public String getValidateemail() {
        return validateemail;
    }

    public void setValidateemail(String validateemail) {
        this.validateemail = validateemail;
    }

    public String getDouban_apikey() {
        return douban_apikey;
    }

    /**
     * getFollowing and isFollowing both read the same field, so either name gives the same result.
     */
    public boolean getFollowing() {
        return following;
    }

    public boolean isFollowing() {
        return following;
    }

    /**
     * Changing following does not touch following_num or followers_num; update those separately
     * when needed.
     */
    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowing_num() {
        return following_num;
    }

    public void setFollowing_num(int following_num) {
        this.following_num = following_num;
    }

    public int getFollowers_num() {
        return followers_num;
    }

    public void setFollowers_num(int followers_num) {
        this.followers_num = followers_num;
    }

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getTimeline_num() {
        return timeline_num;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBooks_count() {
        return books_count;
    }

    public void setBooks_count(String books_count) {
        this.books_count = books_count;
    }

    public boolean isEach_follow() {
        return each_follow;
    }

    /**
     * each_follow is its own field, and setting following or follower does not recompute it.
     */
    public void setEach_follow(boolean each_follow) {
        this.each_follow = each_follow;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getTotalCollections() {
        return totalCollections;
    }

    public String getIs_new_password() {
        return is_new_password;
    }

    public String getAddress() {
        return address;
    }

    public Bind getBind() {
        return bind;
    }

    /**
     * Stores the given Bind as it is, so later changes to that object show through this user.
     */
    public void setBind(Bind bind) {
        this.bind = bind;
    }

    /**
     * Each link flag is an int that reads 0 when never set, and only qq and sina can be changed
     * here.
     */
    public static class Bind implements Serializable {
        private int douban;
        private int qq;
        private int sina;
        private int weixin;

        public int getDouban() {
            return douban;
        }

        public int getQq() {
            return qq;
        }

        public void setQq(int qq) {
            this.qq = qq;
        }

        public int getSina() {
            return sina;
        }

        public void setSina(int sina) {
            this.sina = sina;
        }

        public int getWeixin() {
            return weixin;
        }
    }
}
