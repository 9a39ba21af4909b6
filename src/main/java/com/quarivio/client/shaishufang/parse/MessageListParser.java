/*
 * Builds the conversation list in document order. start creates a fresh PrivateMessageItem when an
 * item opens directly under result. end fills it from each child that closes under /result/item,
 * and the closing item tag appends it to messages. An answer with no item leaves the list empty,
 * not null.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.PrivateMessageItem;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * The users one has private messages with: each result/item with uid, username, headurl,
 * unread, create_time, content and status.
 */
public class MessageListParser extends ApiResponse {
	private ArrayList<PrivateMessageItem> messages = new ArrayList<PrivateMessageItem>();
	private PrivateMessageItem current;

	public ArrayList<PrivateMessageItem> getMessages() {
		return messages;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result".equals(path) && "item".equals(name))
			current = new PrivateMessageItem();
	}

	@Override
	protected void end(String path, String name, String text) {
		// Children of an item close with the path /result/item, and unknown names are ignored.
		// This relies on start having created current for the enclosing item.
		if ("/result/item".equals(path)) {
			if ("uid".equals(name))
				current.setSenderId(text);
			else if ("username".equals(name))
				current.setSenderName(text);
			else if ("headurl".equals(name))
				current.setSenderImgUrl(text);
			else if ("unread".equals(name))
				current.setUnreadCount(text);
			else if ("create_time".equals(name))
				current.setTime(text);
			else if ("content".equals(name))
				current.setContent(text);
			else if ("status".equals(name))
				current.setStatus(text);
		} else if ("/result".equals(path) && "item".equals(name)) {
			// The item is appended only when it closes, so the list never holds an item whose
			// children are still being read.
			messages.add(current);
		}
	}
}
