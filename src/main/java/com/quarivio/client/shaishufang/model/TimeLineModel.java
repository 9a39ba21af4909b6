/*
 * One page of timeline data: the list of FriendsTrendModel items plus a user, both null until set.
 * Each item also carries its own user.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.List;

public class TimeLineModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<FriendsTrendModel> timeline;
	private UserModel user;

	public List<FriendsTrendModel> getTimeline() {
		return timeline;
	}

	public void setTimeline(List<FriendsTrendModel> timeline) {
		this.timeline = timeline;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}
}
