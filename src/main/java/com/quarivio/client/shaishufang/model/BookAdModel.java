/*
 * Wraps one AdModel. The nested class must also be Serializable, because serializing a BookAdModel
 * with a non-null ad writes the AdModel too.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class BookAdModel implements Serializable {
    private BookAdModel.AdModel ad;

    public BookAdModel.AdModel getAd() {
        return ad;
    }

    public static class AdModel implements Serializable {
        /**
         * force_display and type are ints; image, id, bid and url are strings.
         */
        private int force_display;
        private String image;
        private String id;
        private int type;
        private String bid;
        private String url;

        public int getForce_display() {
            return force_display;
        }

        public String getImage() {
            return image;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getBid() {
            return bid;
        }

        public String getUrl() {
            return url;
        }
    }
}
