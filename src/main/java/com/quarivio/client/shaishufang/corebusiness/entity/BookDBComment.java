/*
 * Mirrors a JSON feed of entries in which each text value is wrapped in an object that keeps its
 * text under the key "$t". TextBean plays that role for the title, summary, update time and author
 * name. Field names match the JSON keys directly. Only the link href needs @SerializedName,
 * because its key "@href" cannot be a Java identifier. An entry may carry several links.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BookDBComment {
    private List<EntryBean> entry;

    public List<EntryBean> getEntry() {
        return entry;
    }

    public static class EntryBean {
        private TextBean title;
        private TextBean summary;
        private AuthorBean author;
        private TextBean updated;
        private List<LinkBean> link;

        public TextBean getTitle() {
            return title;
        }

        public TextBean getSummary() {
            return summary;
        }

        public AuthorBean getAuthor() {
            return author;
        }

        public TextBean getUpdated() {
            return updated;
        }

        public List<LinkBean> getLink() {
            return link;
        }

        public static class TextBean {
            private String $t;

            public String get$t() {
                return $t;
            }
        }

        public static class AuthorBean {
            private TextBean name;

            public TextBean getName() {
                return name;
            }
        }

        public static class LinkBean {
            @SerializedName("@href")
            private String _$Href66;

            public String get_$Href66() {
                return _$Href66;
            }
        }
    }
}
