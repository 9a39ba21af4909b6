/*
 * Holds the users who liked an item and a me flag, and can hand out fresh LikeUserModel objects
 * for callers building that list.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.List;

public class Like implements Serializable {
    private static final long serialVersionUID = 1L;
	private List<LikeUserModel> userlist;
	private boolean me;
	
	
	public List<LikeUserModel> getUserlist() {
		return userlist;
	}
	public void setUserlist(List<LikeUserModel> userlist) {
		this.userlist = userlist;
	}
	public boolean isMe() {
		return me;
	}
	public void setMe(boolean me) {
		this.me = me;
	}
	/**
	 * Returns a new, empty LikeUserModel on each call; it is not added to userlist.
	 */
	public LikeUserModel getLikeUserModeInstance(){
		return new LikeUserModel();
	}
	@Override
	public String toString() {
		return "Like [me=" + me + ", userlist=" + userlist + "]";
	}
	
	
}
