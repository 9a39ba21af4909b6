/*
 * A TrendItem that adds a FriendsTrendModel under attributes, plus a string id. TrendItem's fields
 * are private, so this class reaches them only through the getters. TrendListResult holds these in
 * its timeline list.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.model.FriendsTrendModel;

public class TimelineBean extends TrendItem {
    private FriendsTrendModel attributes;
    private String id;

    public FriendsTrendModel getAttributes() {
        return attributes;
    }

    public String getId() {
        return id;
    }
}
