/*
 * Keeps count as text and builds one UserNotice per item under result/notices. It reads only n_id
 * and appends the notice when the item closes; other children of an item are ignored.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Reads result/count and each result/notices/item.
 */
public class UserNoticeParser extends ApiResponse {
	private String count;
	private ArrayList<UserNotice> notices = new ArrayList<UserNotice>();
	private UserNotice current;

	public String getCount() {
		return count;
	}

	public ArrayList<UserNotice> getNotices() {
		return notices;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/notices".equals(path) && "item".equals(name))
			current = new UserNotice();
	}

	@Override
	protected void end(String path, String name, String text) {
		// Closing tags that match nothing here are dropped, not passed to super.
		if ("/result".equals(path) && "count".equals(name))
			count = text;
		else if ("/result/notices/item".equals(path) && "n_id".equals(name))
			current.setN_id(text);
		else if ("/result/notices".equals(path) && "item".equals(name))
			notices.add(current);
	}
}
