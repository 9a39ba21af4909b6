/*
 * Read-only list of TagsBean entries, together with an int display value that reads 0 until
 * filled.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.ArrayList;

public class TagsForChoose {
    private int display;
    private ArrayList<TagsBean> tags;

    public int getDisplay() {
        return display;
    }

    public ArrayList<TagsBean> getTags() {
        return tags;
    }
}
