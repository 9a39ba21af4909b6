/*
 * Holds a list of excerpts, each with an id, the author's name and avatar url, the text and a time
 * string. BookExtractAdapter formats time through TimeUtil.getFormatDate when it binds a row, so
 * this class keeps the time in its raw form.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class BookExtracts {
    private List<BookExtracts.ExcerptsBean> excerpts;

    public List<BookExtracts.ExcerptsBean> getExcerpts() {
        return excerpts;
    }

    public static class ExcerptsBean {
        private String tid;
        private String username;
        private String headurl;
        private String content;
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

        public String getTime() {
            return time;
        }
    }
}
