/*
 * Collects every regex text and the id found inside result. Its handler keeps its own state2
 * instead of the base state, so BaseHandler still sees state 0 and can pick up a hash anywhere,
 * including inside result.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegexParser extends BaseParser {
	
	private String id;
	private RegexHandler handler;
	private ArrayList<String> regexes;
	
	public RegexParser() {
		regexes = new ArrayList<String>();
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public ErrorInfo getError() {
		return hash;
	}

	public ArrayList<String> getRegexes() {
		return regexes;
	}
	
	@Override
	public DefaultHandler createHandler() {
		// The handler is created once and reused, so a second parse with the same parser continues
		// from state2 = 1 and appends to the same list.
		if (handler == null)
			handler = new RegexHandler();
		return handler;
	}
	
	protected class RegexHandler extends BaseHandler {
		private int state2 = 0;
		private StringBuffer buffer = null;
		
		@Override
		public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			switch (state2) {
				case 0:
					if ("result".equals(localName))
						state2 = 1;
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
			switch (state2) {
				case 1:
					// Each regex element adds one entry in document order; a repeated text is
					// added again.
					if ("regex".equals(localName)) {
						if (buffer != null)
							regexes.add(buffer.toString());
					} else if ("id".equals(localName)) {
						if (buffer != null)
							setId(buffer.toString());
					}
					buffer = null;
					break;
			}
		}
	}
}
