/*
 * Holds one status of the feed: the posting user, its type, title, content and time, the likers
 * and liked flag, its comments, and ManualBook lists for note images, books and pictures. Every
 * list starts null, and its getter hands out the stored list, not a copy.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.UserInfo;
import java.util.ArrayList;

public class StatusInfo {
    private String time;
    private ArrayList<UserInfo> likers;
    /**
     * A string kept as received; nothing here turns it into a boolean or checks it against likers.
     */
    private String liked;
    private UserInfo user;
    private ArrayList<ManualBook> noteImages;
    private ArrayList<ManualBook> books;
    private String id;
    private ArrayList<StatusComment> comments;
    /**
     * month and day are independent strings; nothing here derives them from time, so they stay
     * null unless set.
     */
    private String month;
    private String day;
    /**
     * Defaults to false, so no date is flagged for showing until setShowDate(true) is called.
     */
    private boolean showDate;
    private String actionText;
    private String type;
    private String content;
    private String title;
    private ArrayList<ManualBook> pictures;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<UserInfo> getLikers() {
        return likers;
    }

    /**
     * Keeps the caller's list; null is accepted, and getLikers then returns null.
     */
    public void setLikers(ArrayList<UserInfo> likers) {
        this.likers = likers;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public UserInfo getUser() {
        return user;
    }

    public ArrayList<ManualBook> getNoteImages() {
        return noteImages;
    }

    public ArrayList<ManualBook> getBooks() {
        return books;
    }

    public String getId() {
        return id;
    }

    public ArrayList<StatusComment> getComments() {
        return comments;
    }

    /**
     * Replaces the list reference; later changes to the passed list show through getComments.
     */
    public void setComments(ArrayList<StatusComment> comments) {
        this.comments = comments;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public String getActionText() {
        return actionText;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ManualBook> getPictures() {
        return pictures;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
