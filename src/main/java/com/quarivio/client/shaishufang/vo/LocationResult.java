package com.quarivio.client.shaishufang.vo;

public class LocationResult {
    private String location;

    public String getLocation() {
        return location;
    }
}
