/*
 * Read-only trend list result with three lists: ads, timeline entries (TimelineBean, a subclass of
 * TrendItem) and plain TrendItem dynamics. Each AdsBean holds type, bid, url and image, all as
 * strings. A list that was never filled reads as null, so callers check each one on its own.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.ArrayList;
import java.util.List;

public class TrendListResult {
    /**
     * Declared as ArrayList, while the other two lists are typed as List.
     */
    private ArrayList<AdsBean> ads;
    private List<TimelineBean> timeline;
    private List<TrendItem> dynamics;

    public ArrayList<AdsBean> getAds() {
        return ads;
    }

    public List<TimelineBean> getTimeline() {
        return timeline;
    }

    public List<TrendItem> getDynamics() {
        return dynamics;
    }

    public static class AdsBean {
        private String type;
        private String bid;
        private String url;
        private String image;

        public String getType() {
            return type;
        }

        public String getBid() {
            return bid;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
