/*
 * Response holding a list of CommentsBean, each an excerpt plus a float star value.
 * MallBookDetailActivity previews only the username and content of each comment.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class ShortComment {
    private List<ShortComment.CommentsBean> comments;

    public List<ShortComment.CommentsBean> getComments() {
        return comments;
    }

    /** A short comment: what an excerpt has (tid, username, headurl, content, time) and its stars. */
    public static class CommentsBean extends BookExtracts.ExcerptsBean {
        private float star;

        public float getStar() {
            return star;
        }
    }
}
