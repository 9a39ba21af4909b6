package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class ShortComment {
    private List<ShortComment.CommentsBean> comments;

    public List<ShortComment.CommentsBean> getComments() {
        return comments;
    }

    public static class CommentsBean {
        private String tid;
        private String username;
        private String content;
        private String headurl;
        private String time;
        private float star;

        public String getTid() {
            return tid;
        }

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getTime() {
            return time;
        }

        public float getStar() {
            return star;
        }
    }
}
