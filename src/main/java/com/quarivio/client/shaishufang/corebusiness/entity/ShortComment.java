package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class ShortComment {
    private List<ShortComment.CommentsBean> comments;

    public List<ShortComment.CommentsBean> getComments() {
        return comments;
    }

    public static class CommentsBean {
        private String tid;

        public String getTid() {
            return tid;
        }
    }
}
