/*
 * Holds one notification: when it came, its type and text, and the sender in FromBean. Only follow
 * has a setter, so it is the one field that can change after the item is built.
 */
package com.quarivio.client.shaishufang.personal.entity;

public class NotifyItem {
    private String createTime;
    private String type;
    private String content;
    private NotifyItem.FromBean from;
    /**
     * Kept as text; nothing here interprets it.
     */
    private String follow;

    public String getCreateTime() {
        return createTime;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public NotifyItem.FromBean getFrom() {
        return from;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public static class FromBean {
        private String id;
        private String avatar;
        private String username;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }
    }
}
