/*
 * Adds to StatusInfo a StatusPicture and two ManualBook lists of preview and detail images, which
 * callers set and read back as is.
 */
package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.StatusPicture;
import java.util.ArrayList;

/** A status of the friends' feed: a StatusInfo with its picture, preview and detail images. */
public class FriendStatus extends StatusInfo {
    private StatusPicture statusPicture;
    /**
     * Both lists are null until their setters run, and the getters hand out the stored list
     * itself, so changes made through it show here.
     */
    private ArrayList<ManualBook> previewImages;
    private ArrayList<ManualBook> detailImages;

    public StatusPicture getStatusPicture() {
        return statusPicture;
    }

    public ArrayList<ManualBook> getPreviewImages() {
        return previewImages;
    }

    public ArrayList<ManualBook> getDetailImages() {
        return detailImages;
    }

    public void setStatusPicture(StatusPicture statusPicture) {
        this.statusPicture = statusPicture;
    }

    public void setPreviewImages(ArrayList<ManualBook> previewImages) {
        this.previewImages = previewImages;
    }

    public void setDetailImages(ArrayList<ManualBook> detailImages) {
        this.detailImages = detailImages;
    }
}
