/*
 * Reuses UserListResult with the list path /result/rooms, so rooms are read as users from
 * /result/rooms/item. getRooms returns that list.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.util.ArrayList;

/**
 * Study rooms found by a search: each result/rooms/item with uid, username, storename and
 * headurl.
 */
public class SearchRoomParser extends UserListResult {

	public SearchRoomParser() {
		super("/result/rooms");
	}

	public ArrayList<UserInfo> getRooms() {
		return getUsers();
	}

	public ErrorInfo getError() {
		return hash;
	}
}
