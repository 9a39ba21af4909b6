package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class BookComment {
    private List<PostsBean> posts;

    public List<PostsBean> getPosts() {
        return posts;
    }

    public static class PostsBean {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
