/*
 * Read-only list of TagsBean entries, which is null until it is filled.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.List;

public class TrendTagResult {
    private List<TagsBean> tags;

    public List<TagsBean> getTags() {
        return tags;
    }
}
