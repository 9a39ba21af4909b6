/*
 * Parses the password reset reply into either a message, taken from msg inside result, or an error
 * string, taken from the text of an error element. The handler declares its own START, ITEM and
 * ERROR values. START is 0, as in the base class, so a hash element is still detected from START,
 * and ERROR here is 2, which differs from the base value of -1.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ForgetPassword extends BaseSaxParser {

	private String errorMessage;

	/**
	 * @return the errorString
	 */
	public String getErrorString() {
		return errorMessage;
	}

	/**
	 * @param errorString2
	 *            the errorString to set
	 */
	public void setErrorString(String errorString2) {
		this.errorMessage = errorString2;
	}

	private String message;

	public String getMessage() {
		return message;
	}

	private void setMessage(String message) {
		this.message = message;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int START = 0;
		private static final int ITEM = 1;
		private static final int ERROR = 2;
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if ("result".equals(localName)) {
					state = ITEM;
					// This buffer is reset again when msg opens, so the message holds only the
					// text collected from the opening of msg up to its closing.
					buffer = new StringBuffer();
				} else if ("error".equals(localName)) {
					// All text inside error is collected, nested elements included, because the
					// buffer is not reset on child starts in this state.
					state = ERROR;
					buffer = new StringBuffer();
				}
				break;
			case ITEM:
				if ("msg".equals(localName)) {
					buffer = new StringBuffer();
				}
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			switch (state) {
			case ITEM:
				if (null != buffer) {
					buffer.append(ch, start, length);
				}
				break;
			case ERROR:
				if (null != buffer) {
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
			case ITEM:
				if ("msg".equals(localName)) {
					setMessage(buffer.toString());
					buffer = null;
					// State returns to START after msg, so later elements inside result are not
					// read.
					state = START;
				}
				break;
			case ERROR:
				if ("error".equals(localName)) {
					if (null != buffer) {
						// Example: an error element containing "wrong mail" makes getErrorString
						// return "wrong mail".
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
