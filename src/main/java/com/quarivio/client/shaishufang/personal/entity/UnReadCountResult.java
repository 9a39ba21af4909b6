package com.quarivio.client.shaishufang.personal.entity;

/**
 * The unread counts for the personal page. Fields a response leaves out keep their defaults: 0 for
 * the ints and null for the avatars.
 */
public class UnReadCountResult {

    /**
     * count is stored apart from interaction and notify, and nothing here derives it from them.
     */
    private int count;

    private int interaction;

    private int notify;

    private String interactionAvatar;
    private String notifyAvatar;
    private String avatar;

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getInteraction() {
        return interaction;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public String getNotifyAvatar() {
        return notifyAvatar;
    }

    public void setNotifyAvatar(String notifyAvatar) {
        this.notifyAvatar = notifyAvatar;
    }

    public String getInteractionAvatar() {
        return interactionAvatar;
    }

    public void setInteractionAvatar(String interactionAvatar) {
        this.interactionAvatar = interactionAvatar;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
