/*
 * Read-only list of bookrooms, which is null when it was never filled.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.List;

public class StudyResult {
    private List<StudyResult.BookroomsBean> bookrooms;

    public List<StudyResult.BookroomsBean> getBookrooms() {
        return bookrooms;
    }

    /**
     * One entry of the list, with three strings: uid, img and txt. It is static, so it needs no
     * outer instance.
     */
    public static class BookroomsBean {
        private String uid;
        private String img;
        private String txt;

        public String getUid() {
            return uid;
        }

        public String getImg() {
            return img;
        }

        public String getTxt() {
            return txt;
        }
    }
}
