package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Study rooms found by a search: each result/rooms/item with uid, username, storename and
 * headurl.
 */
public class SearchRoomParser extends ApiResponse {
	private ArrayList<UserInfo> rooms = new ArrayList<UserInfo>();
	private UserInfo current;

	public ArrayList<UserInfo> getRooms() {
		return rooms;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/rooms".equals(path) && "item".equals(name))
			current = new UserInfo();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result/rooms/item".equals(path)) {
			if ("uid".equals(name))
				current.setUid(text);
			else if ("username".equals(name))
				current.setName(text);
			else if ("storename".equals(name))
				current.setStorename(text);
			else if ("headurl".equals(name))
				current.setUrl(text);
		} else if ("/result/rooms".equals(path) && "item".equals(name)) {
			rooms.add(current);
		}
	}
}
