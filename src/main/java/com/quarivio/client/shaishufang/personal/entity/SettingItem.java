package com.quarivio.client.shaishufang.personal.entity;

/**
 * A row in the settings list. itemType picks the row layout, and the other fields are only set by
 * the constructors that take them, so a Head row has a null title and an iconId of 0.
 */
public class SettingItem {

    /**
     * The VIEW_TYPE_* constants match SettingType.getTypeNum(), so Head, Title and Item give 0, 1
     * and 2. Keep the two in step when adding a type.
     */
    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_TITLE = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    public enum SettingType {
        Head(0), Title(1), Item(2);
        private int typeNum;

        SettingType(int typeNum) {
            this.typeNum = typeNum;
        }

        public int getTypeNum() {
            return typeNum;
        }

        /**
         * The setter changes a value shared by every user of the enum constant, because enum
         * constants are singletons.
         */
        public void setTypeNum(int typeNum) {
            this.typeNum = typeNum;
        }
    }

    private SettingType itemType;
    private String title;
    private int iconId;
    /**
     * This is held as a String, not an int, so a null or empty value can stand for "no badge".
     */
    private String notificationNum;
    private String notificationUrl;

    public SettingItem(SettingType itemType) {
        this.itemType = itemType;
    }

    public SettingItem(SettingType itemType, String title) {
        this.itemType = itemType;
        this.title = title;
    }

    public SettingItem(SettingType itemType, String title, int iconId) {
        this.itemType = itemType;
        this.title = title;
        this.iconId = iconId;
    }

    public SettingItem(SettingType itemType, String title, int iconId, String notificationNum, String notificationUrl) {
        this.itemType = itemType;
        this.title = title;
        this.iconId = iconId;
        this.notificationNum = notificationNum;
        this.notificationUrl = notificationUrl;
    }

    public SettingType getItemType() {
        return itemType;
    }

    public void setItemType(SettingType itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getNotificationNum() {
        return notificationNum;
    }

    public void setNotificationNum(String notificationNum) {
        this.notificationNum = notificationNum;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public void setNotificationUrl(String notificationUrl) {
        this.notificationUrl = notificationUrl;
    }
}
