/*
 * Parses a response listing linked social accounts into SNS objects, each built from the fromid
 * and binded children of an item under result and appended to results when the item closes.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.SNS;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetSynchronizedList extends BaseSaxParser {
	private ArrayList<SNS> results = new ArrayList<SNS>();

	/**
	 * Returns the live list, which is empty until a parse has run and grows with each further
	 * parse.
	 */
	public ArrayList<SNS> getSNSs() {
		return results;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int RESULT = 1;
		private static final int ITEM = 2;
		private StringBuffer buffer = null;
		private SNS tempSNS = null;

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
				// A buffer opened here for a child that is not an item is never read, since only
				// ITEM closes are handled.
				buffer = new StringBuffer();
				if ("item".equals(localName)) {
					state = ITEM;
					tempSNS = new SNS();
				}
				break;
			case ITEM:
				buffer = new StringBuffer();
				break;
			default:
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
			case ITEM:
				if ("fromid".equals(localName)) {
					if (tempSNS != null && buffer != null) {
						tempSNS.setFromid(buffer.toString());
					}
				} else if ("binded".equals(localName)) {
					if (tempSNS != null && buffer != null) {
						tempSNS.setBinded(buffer.toString());
					}
				} else if ("item".equals(localName)) {
					if (tempSNS != null) {
						results.add(tempSNS);
						tempSNS = null;
					}
					// Returning to RESULT lets the next item start a new SNS.
					state = RESULT;
				}
				// Cleared so text between fields is not gathered.
				buffer = null;
				break;
			}
		}
	}
}
