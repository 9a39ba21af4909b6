/*
 * Fills one Message from a SAX stream: the handler returned by getDefaultHandler writes each field
 * into messagesCreate, which getMessage later returns, so the message is complete only after
 * parsing finishes. The handler switches between START and ITEM. An error element read in START
 * sets the error string, and elements inside result are copied into the message by tag name. Every
 * start tag inside result opens a fresh StringBuffer, characters appends to it, and the matching
 * end tag stores its text and drops the buffer.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.Message;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessageCreate extends BaseSaxParser {
	private Message messagesCreate = new Message();

	public Message getMessage() {
		return messagesCreate;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/**
	 * Each call of getDefaultHandler builds a new handler, but every handler writes into the same
	 * outer messagesCreate.
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;
		private static final int ITEM = 1;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("error".equals(localName)) {
					buffer = new StringBuffer();
				}
				if ("result".equals(localName)) {
					state = ITEM;
				}
				break;
			case ITEM:
				// Every child of result gets its own buffer, so text that SAX delivers in several
				// characters calls is joined before the end tag reads it.
				buffer = new StringBuffer();

				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			case START:
				if ("error".equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setErrorString(buffer.toString());
					}
				}
				break;
			case ITEM:
				// For example, <result><id>42</id></result> sets state ITEM at result and opens a
				// buffer at id. It then appends "42", calls setId("42") at </id>, and returns to
				// START at </result>.
				if (("count").equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setCount(buffer.toString());
					}
				} else if (("id").equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setId(buffer.toString());
					}
				} else if ("read".equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setRead(buffer.toString());
					}
				} else if (("uid").equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setUid(buffer.toString());
					}
				} else if ("fuid".equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setFuid(buffer.toString());
					}
				} else if ("is_sent".equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setIs_send(buffer.toString());
					}
				} else if (("content").equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setContent(buffer.toString());
					}
				} else if ("create_time".equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setTime(buffer.toString());
					}
				} else if ("modified_time".equals(localName)) {
					if (messagesCreate != null && buffer != null) {
						messagesCreate.setModified_time(buffer.toString());
					}
				} else if ("result".equals(localName)) {
					state = START;
				}
				// Cleared after every end tag in ITEM because characters skips text while buffer
				// is null, so whitespace between elements is not appended to a field that has
				// already been stored.
				buffer = null;
				break;
			}

		}
	}

}
