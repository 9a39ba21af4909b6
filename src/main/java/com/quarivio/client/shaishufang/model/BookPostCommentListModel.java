/*
 * Holds a list of BookPostCommentModel entries and a total kept as a String, unlike the int total
 * in BookCommentsModel.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class BookPostCommentListModel {
    private ArrayList<BookPostCommentModel> list;
    private String total;

    public ArrayList<BookPostCommentModel> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }
}
