package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ResponseError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the user (id, username, password) that a registration or profile update answers, or an
 * error element; a hash error becomes the ResponseError.
 */
public class UserResponse extends BaseParser {

	private String errorMessage;

	private User user;

	public ResponseError getError() {
		return getHash() == null ? null : new ResponseError(getHash().getMessage());
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public User getUser() {
		return user;
	}

	public static class User {
		private String id;
		private String username;
		private String password;

		public String getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}
	}

	@Override
	public DefaultHandler createHandler() {
		return new UserHandler();
	}

	protected class UserHandler extends BaseHandler {
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			if (state == 0) {
				if ("user".equals(localName)) {
					user = new User();
				}
				buffer = new StringBuffer();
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
			if (state == 0 && buffer != null) {
				String text = buffer.toString().trim();
				if ("error".equals(localName)) {
					errorMessage = text;
				} else if (user != null && ("id".equals(localName) || "uid".equals(localName))) {
					user.id = text;
				} else if (user != null && "username".equals(localName)) {
					user.username = text;
				} else if (user != null && "password".equals(localName)) {
					user.password = text;
				}
				buffer = null;
			}
		}
	}
}
