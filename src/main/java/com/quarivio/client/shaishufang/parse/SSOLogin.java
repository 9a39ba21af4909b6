/*
 * Reads a single-sign-on reply into string fields: uid, username, password, fromid, headurl,
 * newuser and a Douban key, all exposed by getters after parsing. The handler waits in START for a
 * result element and then treats every later start tag as a field. Each such tag opens a new
 * buffer, characters appends the text, and the end tag passes that text to the setter chosen by
 * tag name. Tags with other names are read but not stored.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SSOLogin extends BaseSaxParser {
	private String uid;
	private String username;
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getNewuser() {
		return newuser;
	}

	public void setNewuser(String newuser) {
		this.newuser = newuser;
	}

	public String getDoubanKey() {
		return doubanKey;
	}

	public void setDoubanKey(String doubanKey) {
		this.doubanKey = doubanKey;
	}

	private String fromid;
	private String headurl;
	private String newuser;
	private String doubanKey;

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;
		/**
		 * The handler never leaves RESULT once result opens, so elements that come after </result>
		 * are also matched by name.
		 */
		private static final int RESULT = 1;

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
					state = RESULT;
				}
				break;
			case RESULT:
				// For example, <result><uid>15</uid></result> opens this buffer at uid and
				// collects "15", and setUid("15") runs at </uid>. The closing </result> then only
				// clears the buffer.
				buffer = new StringBuffer();
				break;

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			switch (state) {
			case RESULT:
				if (buffer != null) {
					buffer.append(ch, start, length);
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case RESULT:
				if (("uid").equals(localName)) {
					if (buffer != null) {
						setUid(buffer.toString());
					}
				} else if (("username").equals(localName)) {
					if (buffer != null) {
						setUsername(buffer.toString());
					}
				} else if (("password").equals(localName)) {
					if (buffer != null) {
						setPassword(buffer.toString());
					}
				} else if (("fromid").equals(localName)) {
					if (buffer != null) {
						setFromid(buffer.toString());
					}
				} else if (("headurl").equals(localName)) {
					if (buffer != null) {
						setHeadurl(buffer.toString());
					}
				} else if (("newuser").equals(localName)) {
					if (buffer != null) {
						setNewuser(buffer.toString());
					}
				} else if (("douban_apikey").equals(localName)) {
					if (buffer != null) {
						setDoubanKey(buffer.toString());
					}
				}
				// Clearing the buffer after each end tag keeps text between sibling elements out
				// of the next field, because characters skips text while buffer is null.
				buffer = null;
				break;

			}

		}
	}

}
