/*
 * Gives each response parser a place to store a protocol error, and a SAX handler base that
 * detects one. ProtocolErrorHandler starts in START. A hash element switches it to ERROR, and each
 * later event goes to a new ProtocolError's own parser until hash closes; that error is then
 * stored with setError. Subclass handlers call these methods first, then switch on the shared
 * state field.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ProtocolError;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseSaxParser {
	/*
	 * base parser 没有operation信息
	 */

	protected ProtocolError protocolError;

	public ProtocolError getError() {
		return protocolError;
	}

	public void setError(ProtocolError error) {
		this.protocolError = error;
	}

	
	public abstract DefaultHandler getDefaultHandler();

	protected class ProtocolErrorHandler extends DefaultHandler {
		protected static final int START = 0;
		private static final int ERROR = -1;

		/**
		 * Subclass state values must not be -1, the value of ERROR here, or the base error logic
		 * would run on them.
		 */
		protected int state = START;
		private ProtocolError tempError = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {

			switch (state) {
			case START:
				if ("hash".equals(localName)) {
					tempError = new ProtocolError();
					state = ERROR;
				}
				break;
			case ERROR:
				if (null != tempError) {
					tempError.getErrorParser().StartElement(uri, localName,
							name, attributes);
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			switch (state) {
			case START:

				break;
			case ERROR:
				if (null != tempError) {
					tempError.getErrorParser().characters(ch, start, length);
				}
				break;
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			switch (state) {
			case START:
				break;
			case ERROR:
				// The closing hash itself is not forwarded, because tempError is cleared before
				// the check below.
				if ("hash".equals(localName)) {
					setError(tempError);
					tempError = null;
					state = START;
				}
				if (null != tempError) {
					tempError.getErrorParser().endElement(uri, localName, name);
				}
				break;
			}
		}
	}
}
