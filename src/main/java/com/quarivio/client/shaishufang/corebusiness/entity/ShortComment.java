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
        private String headurl;
        private String content;
        private float star;
        private String time;

        public String getTid() {
            return tid;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadurl() {
            return headurl;
        }

        public String getContent() {
            return content;
        }

        public float getStar() {
            return star;
        }

        public String getTime() {
            return time;
        }
    }
}
