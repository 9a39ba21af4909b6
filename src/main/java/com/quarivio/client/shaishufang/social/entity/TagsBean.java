/*
 * One tag as read-only data: a name and an int tagId, which is 0 until filled.
 */
package com.quarivio.client.shaishufang.social.entity;

public class TagsBean {
    private String name;
    private int tagId;

    public String getName() {
        return name;
    }

    public int getTagId() {
        return tagId;
    }
}
