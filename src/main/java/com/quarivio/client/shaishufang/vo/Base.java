/*
 * Lets value classes capture a protocol error from a hash element during SAX parsing. The handler
 * waits in START for a hash start. It then forwards every event to a new ProtocolError's parser
 * until hash closes, and at that point stores the error on the enclosing object. Subclass handlers
 * share the state field.
 */
package com.quarivio.client.shaishufang.vo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class Base {
	protected ProtocolError protocolError;

	protected class ProtocolErrorHandler extends DefaultHandler {
		/**
		 * A subclass state value of -1 would be read here as this error block.
		 */
		private final static int ERROR = -1;
		protected final static int START = 0;
		protected int state = START;
		private ProtocolError tempError = null;

		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			switch (state) {
			case START:
				if ("hash".equals(localName)) { // 开始错误处理
					tempError = new ProtocolError();
					state = ERROR;
				}
				break;
			case ERROR:
				if (tempError != null)
					tempError.getErrorParser().StartElement(uri, localName, name, attributes);
				break;
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			switch (state) {
			case START:
				break;
			case ERROR:
				if (tempError != null)
					tempError.getErrorParser().characters(ch, start, length);
				break;
			}
		}

		public void endElement(String uri, String localName, String name) throws SAXException {
			switch (state) {
			case START:
				break;
			case ERROR:
				if ("hash".equals(localName)) { // 结束错误处理
					// The hash tags themselves are never forwarded: the opening one changes state
					// before forwarding starts, and the closing one finds tempError already null.
					setError(tempError);
					tempError = null;
					state = START;
				}

				if (tempError != null)
					tempError.getErrorParser().endElement(uri, localName, name);
				break;
			}
		}
	}

	// 提供访问器来获取内部的错误处理器 DefaultHandler
	public DefaultHandler getProtocolErrorHandler() {
		return new ProtocolErrorHandler();
	}

	public abstract DefaultHandler getDefaultHandler();

	public ProtocolError getError() {
		return protocolError;
	}

	public void setError(ProtocolError error) {
		this.protocolError = error;
	}
}
