/*
 * Holds the fileid of one upload, null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class UploadModel {
    private String fileid;

    public String getFileid() {
        return fileid;
    }
}
