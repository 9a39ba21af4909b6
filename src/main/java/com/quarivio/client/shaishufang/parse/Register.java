/*
 * Parses a registration reply into a User, a cookie string and an error message, which are read
 * back through getUser, getCookie and getErrorString. The handler is a small state machine: result
 * and cookie tags enter ITEM, error enters ERROR, and user enters USER. In USER, every start, text
 * and end event is passed to the parser that the User object exposes until </user> arrives. Cookie
 * and error text are gathered in a StringBuffer and stored at their closing tag, after which the
 * state returns to START.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Register extends BaseSaxParser {

	private User user;
	private String cookie;
	private String errorMessage;

	public String getErrorString() {
		return errorMessage;
	}

	public void setErrorString(String temString) {
		this.errorMessage = temString;
	}


	private void setUser(User users) {
		this.user = users;
	}

	public User getUser() {
		return user;
	}

	public String getCookie(){
		return cookie;
	}
	private void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;
		/**
		 * Declaring START here hides any START visible from the parent or enclosing classes, so
		 * this handler's switches compare against 0.
		 */
		private static final int START = 0;
		private static final int USER = 1;
		private static final int ITEM = 2;
		private static final int ERROR = 3;
		private User tempUser;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				// 属于错误xml或者头还没开始
				if ("result".equals(localName)) {
					state = ITEM;
				} else if ("error".equals(localName)) {
					state = ERROR;
					buffer = new StringBuffer();
				} else if ("cookie".equals(localName)) {
					buffer = new StringBuffer();
					state = ITEM;
				} else if ("user".equals(localName)) {
					state = USER;
					// Reuses a User that is still being filled. After </user> stores it, tempUser
					// is reset to null so that a later user element starts a new object.
					if (tempUser == null) {
						tempUser = new User();
					}
				}
				break;
			case USER:
				// 用户信息解析代理
				if (tempUser != null) {
					tempUser.getUserParser().StartElement(uri, localName, name,
							attributes);
				}

				break;
			case ITEM:
				if ("user".equals(localName)) {
					state = USER;
					if (tempUser == null) {
						tempUser = new User();
					}
				} else if ("cookie".equals(localName)) {
					buffer = new StringBuffer();
					state = ITEM;
				}
				break;

			}

		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// There is no START case here, so text outside cookie, error and user content is
			// dropped.
			switch (state) {
			case USER:
				// 用户信息解析代理
				if (tempUser != null) {
					tempUser.getUserParser().characters(ch, start, length);
				}
				break;

			case ITEM:
			case ERROR:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}

				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case USER:
				// 用户信息解析代理
				if ("user".equals(localName)) {
					setUser(tempUser);
					tempUser = null;
					state = START;
				}
				if (tempUser != null) {
					tempUser.getUserParser().endElement(uri, localName, name);
				}
				break;
			case ITEM:
				if (("cookie").equals(localName)) {
					// For example, <result><cookie>abc</cookie></result> enters ITEM at result and
					// opens the buffer at cookie. It collects "abc", stores it here, and then goes
					// back to START.
					setCookie(buffer.toString());
					buffer = null;
					state = START;
				}

				break;
			case ERROR:
				if (("error").equals(localName)) {
					if (buffer != null) {
						setErrorString(buffer.toString());
					}
					buffer = null;
					state = START;
				}

				break;
			}
		}
	}
}
