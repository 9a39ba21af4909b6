/*
 * Parses an avatar-upload response with SAX, keeping the url, code and fileid from a result
 * element and the text of an error element in this object's fields. getDefaultHandler hands out a
 * fresh inner handler that writes into the enclosing instance, so the getters are read once
 * parsing ends. The handler runs its parent's callbacks first, which may move the shared state
 * field into a hash block, and then runs its own switch on that same field.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 上传头像解析类
 */
public class UploadAvatar extends BaseSaxParser {

	private String code;
	private String url;
	private String fileid;
	private String errorMessage;

	public String getErrorString() {
		return errorMessage;
	}

	public void setErrorString(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private void setCode(String code) {
		this.code = code;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	private void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}

	public String getFileid() {
		return fileid;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/**
	 * RESULT and ERROR must differ from the inherited START value, because the parent and this
	 * handler share one state field.
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int RESULT = 1;
		private static final int ERROR = 2;
		private StringBuffer buffer = null;

		DefaultHandler userinfo;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case RESULT:
				// Each child start replaces the buffer, so a value holds only the text of the
				// latest element opened inside result.
				buffer = new StringBuffer();
				break;
			case ERROR:
				buffer = new StringBuffer();
				break;
			case START:
				if ("result".equals(localName)) {
					state = RESULT;
				} else if ("error".equals(localName)) {
					state = ERROR;
					buffer = new StringBuffer();
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (this.buffer != null)
				this.buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {

			super.endElement(uri, localName, name);
			switch (state) {
			case RESULT:
				if ("url".equals(localName)) {
					if (buffer != null)
						setUrl(buffer.toString());

					// Clearing the buffer keeps the whitespace between siblings out of the next
					// value until the next start makes a new buffer.
					buffer = null;
				} else if ("code".equals(localName)) {
					if (buffer != null)
						setCode(buffer.toString());

					buffer = null;
				} else if ("fileid".equals(localName)) {
					if (buffer != null)
						setFileid(buffer.toString());

					buffer = null;
				} else if ("result".equals(localName)) {
					state = START;
					buffer = null;
				}
				break;
			case ERROR:
				if ("error".equals(localName)) {
					state = START;
					setErrorString(buffer.toString());
					buffer = null;
				}
				break;
			}
		}
	}
}
