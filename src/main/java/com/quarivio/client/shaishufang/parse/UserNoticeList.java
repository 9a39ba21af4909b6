/*
 * Holds UserNotice entries in a list that starts empty and is filled through getNotices.
 */
package com.quarivio.client.shaishufang.parse;

import java.util.ArrayList;
import java.util.List;

public class UserNoticeList {
	List<UserNotice> notices;

	public UserNoticeList() {
		this.notices = new ArrayList<UserNotice>();
	}

	public List<UserNotice> getNotices() {
		return this.notices;
	}
}
