/*
 * Read-only wrapper around a list of CommentItem, which is null when the list was never filled.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.ArrayList;

public class CommentResult {
    private ArrayList<CommentItem> comments;

    public ArrayList<CommentItem> getComments() {
        return comments;
    }
}
