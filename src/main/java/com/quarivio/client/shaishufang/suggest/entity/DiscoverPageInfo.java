/*
 * Read-only page data: an int userCartCount that reads 0 when absent, banner ads as image and url
 * pairs, and two book lists, recentList and hotList. Each list is null when it was never filled.
 */
package com.quarivio.client.shaishufang.suggest.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.util.List;

public class DiscoverPageInfo {
    private int userCartCount;
    private List<HeaderAdsBean> bannerAds;
    private List<BookModel> recentList;
    private List<BookModel> hotList;

    public int getUserCartCount() {
        return userCartCount;
    }

    public List<HeaderAdsBean> getBannerAds() {
        return bannerAds;
    }

    public List<BookModel> getRecentList() {
        return recentList;
    }

    public List<BookModel> getHotList() {
        return hotList;
    }

    /**
     * Static, so list entries need no outer instance. Both strings read as null until they are
     * filled.
     */
    public static class HeaderAdsBean {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
