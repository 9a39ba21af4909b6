package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class BookExtracts {
    private List<BookExtracts.ExcerptsBean> excerpts;

    public List<BookExtracts.ExcerptsBean> getExcerpts() {
        return excerpts;
    }

    public static class ExcerptsBean {
        private String tid;

        public String getTid() {
            return tid;
        }
    }
}
