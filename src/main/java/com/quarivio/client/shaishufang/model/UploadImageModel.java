/*
 * An uploaded image as its id and url, both read-only text.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class UploadImageModel implements Serializable {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
