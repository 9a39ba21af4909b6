/*
 * Parses an icon list response into Icon objects collected in results. After result opens, each
 * item starts a new Icon; its id, name, last_time and fixed children are copied from buffered text
 * as they close. Closing the item adds the Icon only if it has a non-empty id.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.Icon;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Icons extends BaseSaxParser {
	private ArrayList<Icon> results = new ArrayList<Icon>();

	/**
	 * Returns the live list, which grows with every parse run through this parser.
	 */
	public ArrayList<Icon> getResults() {
		return results;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int RESULTS = 2;
		private static final int ITEM = 3;
		private StringBuffer buffer = null;
		private Icon tempSBook = null;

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
					state = RESULTS;
				}
				break;
			case RESULTS:
				if ("item".equals(localName)) {
					state = ITEM;
					tempSBook = new Icon();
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
				if ("id".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setId(buffer.toString());
					}
				} else if ("name".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setName(buffer.toString());
					}
				} else if ("last_time".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setTime(buffer.toString());
					}
				} else if ("fixed".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setIsHuangdao(buffer.toString());
					}
				} else if ("item".equals(localName)) {
					// Example: an item with id 5 is kept and tempSBook cleared; one whose id is
					// empty or missing is dropped, and tempSBook stays set until the next item
					// start replaces it.
					if (tempSBook != null && tempSBook.getId() != null && !tempSBook.getId().equals("")) {
						results.add(tempSBook);
						tempSBook = null;
					}
					// Returning to RESULTS happens for kept and dropped items alike.
					state = RESULTS;
				}
				
				
				// Cleared so text between sibling fields is ignored.
				buffer = null;
				break;
			}
		}
	}
}
