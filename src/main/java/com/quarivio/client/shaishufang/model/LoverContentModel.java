/*
 * Three read-only strings, a cause, an image and a url, each null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class LoverContentModel {
    private String cause;
    private String img;
    private String url;

    public String getCause() {
        return cause;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
