/*
 * Reads a msg text from inside result and an error text from a top-level error element, using the
 * base state with 1 for inside result and 2 for inside error. Both return state to 0 when their
 * element closes, so a response may carry result and error one after the other, and a hash outside
 * both still reaches BaseHandler.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageParser extends BaseParser {
	
	private String message;
	private String error;
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public DefaultHandler createHandler() {
		return new ResultHandler();
	}

	/**
	 * 解析返回的结果
	 * 
	 *
	 */
	protected class ResultHandler extends com.quarivio.client.shaishufang.parse.BaseParser.BaseHandler {
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
				case 0:
					if ("result".equals(localName))
						state = 1;
					else if ("error".equals(localName)) {
						state = 2;
						// The buffer is made at error's own start, so plain text directly inside
						// error is captured; a child element inside error would restart it.
						buffer = new StringBuffer();
					}
					break;
				case 1:
					buffer = new StringBuffer();
					break;
				case 2:
					buffer = new StringBuffer();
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
			switch (state) {
				case 1:
					// Only msg is stored; text of other children of result is read into the buffer
					// and dropped.
					if ("msg".equals(localName)) {
						if (buffer != null)
							MessageParser.this
									.setMessage(buffer.toString());
						buffer = null;
					} else if ("result".equals(localName)) {
						state = 0;
						buffer = null;
					}
					break;
				case 2:
					if ("error".equals(localName)) {
						state = 0;
						MessageParser.this.setError(buffer.toString());
						buffer = null;
					}
					break;
				default:
					break;
			}
		}
	}
}
