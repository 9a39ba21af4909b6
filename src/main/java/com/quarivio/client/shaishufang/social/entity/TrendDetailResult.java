/*
 * Holds the list of TrendDetail entries in the field timeline, behind a plain getter and setter.
 */
package com.quarivio.client.shaishufang.social.entity;

import java.util.List;

public class TrendDetailResult {

	private List<TrendDetail> timeline;

    public List<TrendDetail> getTimeline() {
        return timeline;
    }

    public void setTimeline(List<TrendDetail> timeline) {
        this.timeline = timeline;
    }
}
