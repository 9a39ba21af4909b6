/*
 * Extracts the text of a row element inside result. The base state goes to 1 when result opens and
 * back to 0 when it closes, and each child start inside result gives a fresh buffer.
 */
package com.quarivio.client.shaishufang.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RowParser extends BaseParser {
	
	private String row;
	
	public RowParser() {
		
	}
	
	public String getRow() {
		return row;
	}
	
	public void setRow(String row) {
		this.row = row;
	}

	@Override
	public DefaultHandler createHandler() {
		return new RowHandler();
	}
	
	protected class RowHandler extends BaseHandler {
		private StringBuffer buffer = null;

		@Override
		public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
				case 0:
					if ("result".equals(localName))
						state = 1;
					break;
				case 1:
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
					// If result holds several row elements, the text of the last one is kept.
					if ("row".equals(localName)) {
						if (buffer != null)
							setRow(buffer.toString());
					} else if ("result".equals(localName)) {
						state = 0;
					}
					// Clearing after every end keeps text between tags out of the next value.
					buffer = null;
					break;
			}
		}
	}
}
