/*
 * Response of a categorized book room: a list of BookRoomBean sections plus two totals, sameTotal
 * and wishTotal. Each section pairs a type string with an AttributesBean. That bean holds category
 * names, a status and its display name, a total, a cover image, and a list of books that carry
 * only a name. Everything is read-only after parsing. Counts such as total and status arrive as
 * strings, so callers parse them themselves.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class CategoryBookList {
    private List<BookRoomBean> bookRoom;
    private int sameTotal;
    private int wishTotal;

    public List<BookRoomBean> getBookRoom() {
        return bookRoom;
    }

    public int getSameTotal() {
        return sameTotal;
    }

    public int getWishTotal() {
        return wishTotal;
    }

    public static class BookRoomBean {
        private AttributesBean attributes;
        /**
         * type is a free string, and nothing here ties which attribute fields are filled to a
         * given type.
         */
        private String type;

        public AttributesBean getAttributes() {
            return attributes;
        }

        public String getType() {
            return type;
        }

        public static class AttributesBean {
            private String categoryname;
            private String shortcategory;
            private String statusname;
            private String status;
            private String total;
            private List<BooksBean> books;
            private String img;

            public String getCategoryname() {
                return categoryname;
            }

            public String getShortcategory() {
                return shortcategory;
            }

            public String getStatusname() {
                return statusname;
            }

            public String getStatus() {
                return status;
            }

            public String getTotal() {
                return total;
            }

            public List<BooksBean> getBooks() {
                return books;
            }

            public String getImg() {
                return img;
            }

            public static class BooksBean {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
