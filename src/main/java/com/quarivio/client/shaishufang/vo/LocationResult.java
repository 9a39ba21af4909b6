/*
 * Wraps one location string, fixed at construction since there is no setter.
 */
package com.quarivio.client.shaishufang.vo;

public class LocationResult {
    private String location;

    public LocationResult(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
