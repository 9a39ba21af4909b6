/*
 * Two read-only strings, a version and a req_key, each null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class OcrVersionModel {
    private String version;
    private String req_key;

    public String getVersion() {
        return version;
    }

    public String getReq_key() {
        return req_key;
    }
}
