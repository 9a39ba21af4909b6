package com.quarivio.client.shaishufang.vo;

import com.quarivio.client.shaishufang.parse.StatusPicture;
import java.util.ArrayList;

public class FriendStatus {
    private StatusPicture statusPicture;
    private ArrayList<ManualBook> previewImages;
    private ArrayList<ManualBook> detailImages;
    private String liked;

    public StatusPicture getStatusPicture() {
        return statusPicture;
    }

    public ArrayList<ManualBook> getPreviewImages() {
        return previewImages;
    }

    public ArrayList<ManualBook> getDetailImages() {
        return detailImages;
    }

    public String getLiked() {
        return liked;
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

    public void setLiked(String liked) {
        this.liked = liked;
    }
}
