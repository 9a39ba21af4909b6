/*
 * Parses a manual book search response into ManualBook objects collected in results, plus a total
 * count. Once result opens, the handler sits in TOTAL, capturing a total element; closing total or
 * opening books moves it to RESULT. There each item opens a ManualBook whose child fields are
 * copied from buffered text as they close, and closing the item appends it and returns to RESULT.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ManualBook;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetMaunalSearchBooks extends BaseSaxParser {
	private ArrayList<ManualBook> results = new ArrayList<ManualBook>();
	private String total;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<ManualBook> getResults() {
		return results;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int RESULT = 1;
		private static final int ITEM = 2;
		private static final int TOTAL = 3;
		private StringBuffer buffer = null;
		private ManualBook tempSBook = null;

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
					// Total is read only in this state, so it is captured only if it comes before
					// books; a total placed after books is ignored.
					state = TOTAL;
				}
				break;
			case RESULT:
				if ("item".equals(localName)) {
					state = ITEM;
					tempSBook = new ManualBook();
				}
				break;
			case ITEM:
				buffer = new StringBuffer();
				break;
			case TOTAL:
				buffer = new StringBuffer();
				if ("books".equals(localName)) {
					state = RESULT;
				}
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
				if ("bid".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setBid(buffer.toString());
					}
				} else if ("name".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setName(buffer.toString());
					}
				} else if ("isbn".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setIsbn(buffer.toString());
					}
				} else if ("img".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setUrl(buffer.toString());
					}
				} else if ("author".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setWriter(buffer.toString());
					}
				} else if ("press".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setPress(buffer.toString());
					}
				} else if ("publictime".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setTime(buffer.toString());
					}
				} else if ("categoryname".equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setCategoryname(buffer.toString());
					}
				} else if ("item".equals(localName)) {
					// No field is checked, so an item with none of the expected children is still
					// added with null fields.
					if (tempSBook != null) {
						results.add(tempSBook);
					}
					// tempSBook is left set, but the next item start replaces it.
					state = RESULT;
				}
				// Cleared after each close so whitespace between fields is not gathered until a
				// new field opens.
				buffer = null;
				break;
			case TOTAL:
				if ("total".equals(localName)) {
					if (buffer != null) {
						setTotal(buffer.toString());
						// Moving to RESULT here means item starts are recognised even when they
						// are not wrapped by books.
						state = RESULT;
					}
				}
				buffer = null;
				break;

			default:
				break;
			}
		}
	}
}
