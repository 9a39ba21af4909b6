/*
 * Request body for a book-list query: a route string plus a nested ParamsBean with the search
 * word, paging and user id. Both classes have setters only.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

public class BookListParams {
    private ParamsBean params;
    private String route;

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public static class ParamsBean {
        private String word;
        /**
         * Page index and size are strings, not numbers, so callers pass them already formatted.
         */
        private String pageIndex;
        private String pageSize;
        private String uid;

        public void setWord(String word) {
            this.word = word;
        }

        public void setPageIndex(String pageIndex) {
            this.pageIndex = pageIndex;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
