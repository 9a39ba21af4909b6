/*
 * Read-only ad record holding an int display value and an image string, which default to 0 and
 * null.
 */
package com.quarivio.client.shaishufang.mall.entity;

public class MallHomeAd {
    private int display;
    private String img;

    public int getDisplay() {
        return display;
    }

    public String getImg() {
        return img;
    }
}
