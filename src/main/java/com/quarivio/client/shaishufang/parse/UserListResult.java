/*
 * Reads a list of users under a path given at construction. start makes a UserInfo for each item
 * opening under list. end fills it from the item's children and appends it when the item closes.
 * Every other closing tag goes on to ApiResponse.end, which is how total reaches getTotal.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of users: result/total and each result/users/item with uid, username, storename and
 * headurl.
 */
public class UserListResult extends ApiResponse {
	/**
	 * Fixed at construction; the public constructor uses /result/users.
	 */
	private final String list;
	private ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	private UserInfo current;

	public UserListResult() {
		this("/result/users");
	}

	/** list: the path of the list element (SearchRoomParser reads /result/rooms). */
	UserListResult(String list) {
		this.list = list;
	}

	public ArrayList<UserInfo> getUsers() {
		return users;
	}

	public String getTotal() {
		return value("total");
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if (list.equals(path) && "item".equals(name))
			current = new UserInfo();
	}

	@Override
	protected void end(String path, String name, String text) {
		// The item path is rebuilt on each call; for example, list /result/rooms gives
		// /result/rooms/item.
		if ((list + "/item").equals(path)) {
			if ("uid".equals(name))
				current.setUid(text);
			else if ("username".equals(name))
				current.setName(text);
			else if ("storename".equals(name))
				current.setStorename(text);
			else if ("headurl".equals(name))
				current.setUrl(text);
		} else if (list.equals(path) && "item".equals(name)) {
			users.add(current);
		} else {
			super.end(path, name, text);
		}
	}
}
