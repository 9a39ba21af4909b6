/*
 * Holds one tag: its id, name, last_time and fixed as text, plus tagsViewType and initials, all
 * with getters and setters. The class is Serializable, so Java serialization also needs
 * tagsViewType's type to be serializable.
 */
package com.quarivio.client.shaishufang.personal.entity;

import com.quarivio.client.shaishufang.personal.adapter.TagsAdapter;
import java.io.Serializable;

public class TagsItem implements Serializable {
    private String name;
    private String id;
    private String last_time;
    private String fixed;
    private TagsAdapter.TagsViewType tagsViewType;
    private String initials;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public TagsAdapter.TagsViewType getTagsViewType() {
        return tagsViewType;
    }

    public void setTagsViewType(TagsAdapter.TagsViewType tagsViewType) {
        this.tagsViewType = tagsViewType;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }
}
