/*
 * One page of comments plus a separate int total, which nothing here ties to the list's size.
 */
package com.quarivio.client.shaishufang.model;

import java.util.List;

public class BookCommentsModel {
    private List<BookCommentModel> comments;
    private int total;

    public List<BookCommentModel> getComments() {
        return comments;
    }

    public int getTotal() {
        return total;
    }
}
