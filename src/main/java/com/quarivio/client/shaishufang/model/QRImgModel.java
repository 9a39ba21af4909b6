/*
 * Holds one img string for a QR code, null until filled in.
 */
package com.quarivio.client.shaishufang.model;

public class QRImgModel {
    private String img;

    public String getImg() {
        return img;
    }
}
