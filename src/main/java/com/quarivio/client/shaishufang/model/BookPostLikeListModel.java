/*
 * Holds one page of users who liked a post, with the overall count sent as text in total.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class BookPostLikeListModel {
    private ArrayList<LikeUserModel> list;
    private String total;

    public ArrayList<LikeUserModel> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }
}
