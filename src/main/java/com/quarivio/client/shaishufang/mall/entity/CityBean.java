/*
 * Pairs an int key with a string value. It is Serializable because MallAddress, which is
 * Serializable itself, holds three of these.
 */
package com.quarivio.client.shaishufang.mall.entity;

import java.io.Serializable;

public class CityBean implements Serializable {
    private int key;
    private String val;

    public int getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }
}
