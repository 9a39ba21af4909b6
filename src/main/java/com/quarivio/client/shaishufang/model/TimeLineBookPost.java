package com.quarivio.client.shaishufang.model;

public class TimeLineBookPost {
    private String id;

    public String getId() {
        return id;
    }
}
