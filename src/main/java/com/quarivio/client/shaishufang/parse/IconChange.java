/*
 * Fills one Icon from the id, name, last_time and fixed elements found anywhere under result. The
 * handler enters ITEM when result opens and stays there, opening a buffer at each element start
 * and copying its text into the Icon when a matching tag closes.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.Icon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IconChange extends BaseSaxParser {
	/**
	 * Created with the parser and not reassigned here, so each parse writes into this same Icon.
	 */
	private Icon results = new Icon();

	public Icon getResults() {
		return results;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int ITEM = 1;
		private StringBuffer buffer = null;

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
					state = ITEM;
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
			// No tag leaves ITEM, so if a field appears twice, the later value overwrites the
			// earlier one.
			case ITEM:
				if ("id".equals(localName)) {
					if (results != null && buffer != null) {
						results.setId(buffer.toString());
					}
				} else if ("name".equals(localName)) {
					if (results != null && buffer != null) {
						results.setName(buffer.toString());
					}
				} else if ("last_time".equals(localName)) {
					if (results != null && buffer != null) {
						results.setTime(buffer.toString());
					}
				}else if ("fixed".equals(localName)) {
					if (results != null && buffer != null) {
						results.setIsHuangdao(buffer.toString());
					}
				}
				
				
				// Nulled so text after a close is not gathered until the next element opens.
				buffer = null;
				break;
			}
		}
	}
}
