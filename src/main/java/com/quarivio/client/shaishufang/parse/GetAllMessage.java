/*
 * Parses a message list reply into Message objects collected in messages, and leaves protocol
 * errors to the base class. The handler enters MESSAGES on result, then creates a Message on each
 * item and moves to ITEM. In ITEM each child start gets a fresh buffer, and each child end passes
 * the text to the matching setter. Closing item adds the message to the list and returns to
 * MESSAGES for the next one.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.Message;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetAllMessage extends BaseSaxParser {
	/**
	 * Every handler this object creates adds to this same list, so repeated parses add to it.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();

	/**
	 * @return the message
	 */
	public ArrayList<Message> getMessages() {
		return messages;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	/*
	 * <result> ... <item> <id/> <uid/> <fuid/> <is_sent/> <content/>
	 * <create_time/> </item> ... </result>
	 */
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;
		private Message messageSigle = null;

		private static final int MESSAGES = 2;
		private static final int ITEM = 3;

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);

			switch (state) {
			case START:
				if ("result".equals(localName)) {
					state = MESSAGES;
				}
				break;
			case MESSAGES:
				// Children of result other than item also get a buffer, but no end case reads it
				// in this state.
				buffer = new StringBuffer();
				if ("item".equals(localName)) {
					messageSigle = new Message();
					state = ITEM;
				}
				break;
			case ITEM:
				buffer = new StringBuffer();
				break;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			if (null != buffer) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);

			switch (state) {
			case ITEM:
				// Values are stored as raw text, so an empty uid element gives an empty string.
				if ("id".equals(localName)) {
					if (messageSigle != null && buffer != null)
						messageSigle.setId(buffer.toString());
				} else if ("uid".equals(localName)) {
					if (messageSigle != null && buffer != null)
						messageSigle.setUid(buffer.toString());
				} else if ("fuid".equals(localName)) {
					if (messageSigle != null && buffer != null)
						messageSigle.setFuid(buffer.toString());
				} else if ("is_sent".equals(localName)) {
					if (messageSigle != null && buffer != null)
						messageSigle.setIs_send(buffer.toString());
				} else if ("content".equals(localName)) {
					if (messageSigle != null && buffer != null)
						messageSigle.setContent(buffer.toString());
				} else if ("create_time".equals(localName)) {
					if (messageSigle != null && buffer != null)
						messageSigle.setTime(buffer.toString());
				} else if ("item".equals(localName)) {
					if (messageSigle != null) {
						messages.add(messageSigle);
						messageSigle = null;
					}
					state = MESSAGES;
				}
				// Reset after each closing tag in ITEM, so text outside a child element is not
				// added to the next field.
				buffer = null;
				break;
			}
		}

	}

}
