/*
 * Holds one interaction: its sender in FromBean, the time, type, content and comment, and what it
 * refers to through refId and refContent. There are no setters, so nothing in this class changes
 * the fields after creation. FromBean carries the sender's id, username and avatar in the same
 * getter-only way.
 */
package com.quarivio.client.shaishufang.personal.entity;

public class InteractionItem {
    private InteractionItem.FromBean from;
    private String createTime;
    private String type;
    private String content;
    private String comment;
    private String refContent;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean exist;
    private String refId;

    public InteractionItem.FromBean getFrom() {
        return from;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getComment() {
        return comment;
    }

    public String getRefContent() {
        return refContent;
    }

    public boolean isExist() {
        return exist;
    }

    public String getRefId() {
        return refId;
    }

    public static class FromBean {
        private String avatar;
        private String username;
        private String id;

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public String getId() {
            return id;
        }
    }
}
