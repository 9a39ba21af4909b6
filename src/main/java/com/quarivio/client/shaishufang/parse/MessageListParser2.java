/*
 * Reads one conversation's messages in the same way as the conversation list. start makes a
 * PrivateMessage for each item under result, end routes the item's children to fill, and the
 * message is appended when the item closes. fill is static and package-visible, so
 * MessageResponseParser can set the same fields on the single message it reads.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.PrivateMessage;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of private messages with one user: each result/item with id, uid, fuid, is_sent,
 * content and create_time.
 */
public class MessageListParser2 extends ApiResponse {
	private ArrayList<PrivateMessage> messages = new ArrayList<PrivateMessage>();
	private PrivateMessage current;

	public ArrayList<PrivateMessage> getMessages() {
		return messages;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result".equals(path) && "item".equals(name))
			current = new PrivateMessage();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result/item".equals(path))
			fill(current, name, text);
		else if ("/result".equals(path) && "item".equals(name))
			messages.add(current);
	}

	/** Sets the field of a message that the element names. */
	static void fill(PrivateMessage message, String name, String text) {
		// Matches on the element name alone, not the path, so callers must pass only children of a
		// message. Any other name leaves the message unchanged.
		if ("id".equals(name))
			message.setId(text);
		else if ("uid".equals(name))
			message.setUid(text);
		else if ("fuid".equals(name))
			message.setFuid(text);
		else if ("is_sent".equals(name))
			message.setIs_send(text);
		else if ("content".equals(name))
			message.setContent(text);
		else if ("create_time".equals(name))
			message.setTime(text);
	}
}
