/*
 * Parses a credential-check response with SAX, building a User from the result element and keeping
 * the text of an error element. Inside result, each start, text and end event is forwarded to the
 * parser that the User under construction supplies, so the User reads its own fields. The finished
 * User is published only when the user element closes. The parent handler's callbacks run first,
 * on the same state field.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VerifyCredentials extends BaseSaxParser {

	private String errorMessage;
	private User user;

	public String getErrorString() {
		return errorMessage;
	}

	public void setErrorString(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public User getUser() {
		return user;
	}

	private void setUser(User user) {
		this.user = user;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int ITEM = 1;
		private static final int ERROR = 2;
		private StringBuffer buffer = null;
		private User tempUser;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("result".equals(localName)) {
					state = ITEM;
					// A fresh User is built for each result, since tempUser is cleared once a user
					// is published.
					if (tempUser == null)
						tempUser = new User();

				} else if ("error".equals(localName)) {
					state = ERROR;
					buffer = new StringBuffer();
				}
				break;
			case ITEM:
				if (tempUser != null)
					tempUser.getUserParser().StartElement(uri, localName, name, attributes);
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case ITEM:
				if (tempUser != null)
					tempUser.getUserParser().characters(ch, start, length);
				break;
			case ERROR:
				if (this.buffer != null)
					this.buffer.append(ch, start, length);
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {

			super.endElement(uri, localName, name);
			switch (state) {
			case ITEM:
				if ("user".equals(localName)) {
					// The User is published before tempUser is cleared; the null check below then
					// keeps the closing user tag from being forwarded.
					setUser(tempUser);
					tempUser = null;
					state = START;
				}
				if (tempUser != null)
					tempUser.getUserParser().endElement(uri, localName, name);
				break;
			case ERROR:
				if ("error".equals(localName)) {
					if (buffer != null)
						setErrorString(buffer.toString());
					buffer = null;
					state = START;
				}
			}
		}
	}
}
