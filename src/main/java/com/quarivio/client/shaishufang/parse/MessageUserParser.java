/*
 * Collects conversation users from a SAX stream into messageUsers. Each item element becomes one
 * MessageUser, filled field by field from its child tags and appended when the item closes. The
 * handler moves from START to ITEM at an item start tag, creating tempUser, and goes back at its
 * end tag. characters appends text to whichever StringBuffer the latest start tag opened. End tags
 * seen in START are ignored, so only fields inside an item are stored.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.MessageUser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageUserParser extends BaseSaxParser {

	// 所有的对话用户
	private ArrayList<MessageUser> messageUsers = new ArrayList<MessageUser>();

	public ArrayList<MessageUser> getMessageUsers() {
		return messageUsers;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private MessageUser tempUser;
		private StringBuffer buffer = null;
		private static final int ITEM = 1;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				// A buffer is opened for any tag in START, but endElement has no START case, so
				// that text is not read back.
				buffer = new StringBuffer();
				if ("item".equals(localName)) {
					state = ITEM;
					tempUser = new MessageUser();
				}
				break;
			case ITEM:
				buffer = new StringBuffer();
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case ITEM:
				if (("uid").equals(localName)) {
					if (buffer != null) {
						tempUser.setUid(buffer.toString());
					}
				} else if (("username").equals(localName)) {
					if (buffer != null) {
						tempUser.setUserName(buffer.toString());
					}
				} else if (("province").equals(localName)) {
					if (buffer != null) {
						tempUser.setProvince(buffer.toString());
					}
				} else if (("city").equals(localName)) {
					if (buffer != null) {
						tempUser.setCity(buffer.toString());
					}
				} else if (("county").equals(localName)) {
					if (buffer != null) {
						tempUser.setCounty(buffer.toString());
					}
				} else if (("storename").equals(localName)) {
					if (buffer != null) {
						tempUser.setStorename(buffer.toString());
					}
				} else if (("headurl").equals(localName)) {
					if (buffer != null) {
						tempUser.setHeadurl(buffer.toString());
					}
				} else if (("total").equals(localName)) {
					if (buffer != null) {
						tempUser.setTotal(buffer.toString());
					}
				} else if (("unread").equals(localName)) {
					if (buffer != null) {
						tempUser.setUnread(buffer.toString());
					}
				} else if (("lasttime").equals(localName)) {
					if (buffer != null) {
						tempUser.setLasttime(buffer.toString());
					}
				}  else if (("message").equals(localName)) {
					if (buffer != null) {
						tempUser.setMessage(buffer.toString());
					}
				}
				else if (("item").equals(localName)) {
					messageUsers.add(tempUser);
					state = START;
				}
				buffer = null;
				break;
			}

		}
	}
}
