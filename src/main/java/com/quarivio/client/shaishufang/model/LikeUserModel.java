/*
 * One entry in a Like list: the user who gave the like and the raw dateline string of the like.
 * Both stay null until set.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class LikeUserModel implements Serializable {
       private static final long serialVersionUID = 1L;
       
	   private String dateline;
	   private UserModel user;
	   public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public UserModel getUser() {
		return user;
	}
	public void setUser(UserModel user) {
		this.user = user;
	}
}
