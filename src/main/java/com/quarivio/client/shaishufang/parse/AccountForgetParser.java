/*
 * Collects the text of msg and error elements through a SAX handler. The handler buffers
 * characters only between those elements' start and end tags, and only while the inherited state
 * is 0. The getters return what the last such element held, and the error info is the base
 * parser's hash.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the answer to a forgotten-password request: the text of msg inside result, or of an error
 * element; a hash error is the error info.
 */
public class AccountForgetParser extends BaseParser {

	private String errorMessage;

	private String resultMessage;

	public ErrorInfo getErrorInfo() {
		return getHash();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	@Override
	public DefaultHandler createHandler() {
		return new ForgetHandler();
	}

	protected class ForgetHandler extends BaseHandler {
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			// A new buffer for each element means repeated msg elements each start empty, and the
			// last one to close wins.
			if (state == 0 && ("msg".equals(localName) || "error".equals(localName))) {
				buffer = new StringBuffer();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// Outside msg or error the buffer is null, so the text of other elements is ignored.
			if (buffer != null)
				buffer.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			if (state == 0 && buffer != null) {
				if ("msg".equals(localName)) {
					resultMessage = buffer.toString();
				} else if ("error".equals(localName)) {
					errorMessage = buffer.toString();
				}
				buffer = null;
			}
		}
	}
}
