/*
 * Parses a bookroom search response into UserInfo entries in userInfos, plus a total count. After
 * result opens, the handler waits in MAIN_ITEM: a total element is read through the ITEM state and
 * returns there, while users switches to USER_RESULT, where each item starts a UserInfo. Closing
 * fields copy buffered text into the current user, and closing the item adds it to the list.
 */
package com.quarivio.client.shaishufang.parse;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetSearchBookrooms extends BaseSaxParser {
	private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
	private String total;
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public ArrayList<UserInfo> getResultsC() {
		return userInfos;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
	
	

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		/**
		 * ITEM serves both the top-level total and user items; endElement tells them apart by tag
		 * name.
		 */
		private static final int MAIN_ITEM = 2;
		private static final int USER_RESULT = 3;

		private static final int ITEM = 1;
		UserInfo user;
		DefaultHandler userinfo;
		private StringBuffer buffer = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("result".equals(localName)) {

					state = MAIN_ITEM;
				}
				break;
			case MAIN_ITEM:
				// Opened before the tag test so the text of total is captured once the state
				// becomes ITEM.
				buffer = new StringBuffer();
				if ("users".equals(localName)) {
					state = USER_RESULT;
				} else if ("total".equals(localName)) {
					state = ITEM;
				}
				break;
			case USER_RESULT:

				if ("item".equals(localName)) {
					user = new UserInfo();
					state = ITEM;
				}
				break;
				
			case ITEM:
				buffer = new StringBuffer();
				break;
			default:
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (buffer != null)
				buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			// Only ITEM closes are handled, so closing users leaves the state at USER_RESULT and a
			// total placed after the users block is never read.
			switch (state) {
			case ITEM:
				if ("total".equals(localName)) {
					if (buffer != null) {
						setTotal(buffer.toString());
						state = MAIN_ITEM;
					}
				} else if ("uid".equals(localName)) {
					if (buffer != null)
						user.setUid(buffer.toString());
				} else if ("username".equals(localName)) {
					if (buffer != null)
						user.setName(buffer.toString());
				} else if ("province".equals(localName)) {
					if (buffer != null)
						user.setProvince(buffer.toString());
				} else if ("city".equals(localName)) {
					if (buffer != null)
						user.setCity(buffer.toString());
				} else if ("county".equals(localName)) {
					if (buffer != null)
						user.setCounty(buffer.toString());
				} else if ("storename".equals(localName)) {
					if (buffer != null)
						user.setStorename(buffer.toString());
				} else if ("headurl".equals(localName)) {
					if (buffer != null)
						user.setUrl(buffer.toString());
				} else if ("verified".equals(localName)) {
					if (buffer != null)
						user.setIsVip(buffer.toString());
				} else if ("item".equals(localName)) {
					state = START;
					// Returns to USER_RESULT so the next item opens a new user.
					state = USER_RESULT;
					userInfos.add(user);
					user = null;
				}
				// Dropped after each close so text between fields is ignored until the next child
				// opens a buffer.
				buffer = null;
				break;
			}
		}
	}
}
