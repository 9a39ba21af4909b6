/*
 * Collects error text outside result and message and url text inside it, using the base state with
 * 0 for outside and 1 for inside result. Any hash element seen before result goes to the ErrorInfo
 * through BaseHandler.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads message and url from inside result, and error from outside it.
 */
public class ErrorParser extends BaseParser {

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private String error;
	private String message, url;

	@Override
	public DefaultHandler createHandler() {
		return new ErrorHandler();
	}

	protected class ErrorHandler extends com.quarivio.client.shaishufang.parse.BaseParser.BaseHandler {
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
				case 0:
					if ("error".equals(localName))
						buffer = new StringBuffer();
					// No case returns state to 0, so once result opens, a later error element is
					// no longer read.
					if ("result".equals(localName))
						state = 1;
					break;
				case 1:
					// Every child of result gets a fresh buffer, so message and url each hold only
					// their own text.
					buffer = new StringBuffer();
					break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Text is collected outside result for error, and inside result.
			switch (state) {
				default:
					break;
				case 0:
				case 1:
					// Text is appended only while a buffer exists, which in state 0 means after an
					// error element has started.
					if (buffer != null)
						buffer.append(ch, start, length);
					break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
				case 0:
					// Example: <error>denied</error> before any result sets error to "denied".
					if ("error".equals(localName)) {
						if (buffer != null)
							ErrorParser.this.setError(buffer.toString());
					}
					break;
				case 1:
					if ("message".equals(localName)) {
						if (buffer != null)
							ErrorParser.this.setMessage(buffer.toString());
					}
					if ("url".equals(localName)) {
						if (buffer != null)
							ErrorParser.this.setUrl(buffer.toString());
					}
					buffer = null;
					break;
			}
		}
	}
}
