/*
 * Parses a favourites list reply into a total and a list of ScanBook objects, and gets protocol
 * error handling from BaseSaxParser. The handler moves from START to RESULT on result, to BOOKS on
 * books, and to ITEM on each item. Each child element gets a fresh text buffer, and its text goes
 * to the matching field when the element closes. Each finished item is added to results, and the
 * state returns to BOOKS for the next one.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FavoritBooks extends BaseSaxParser {
	private String total;
	/**
	 * Held by the outer object, so every handler from getDefaultHandler adds to this same list;
	 * parsing twice with one FavoritBooks keeps the first batch.
	 */
	private ArrayList<ScanBook> results = new ArrayList<ScanBook>();

	/**
	 * @return the total
	 */
	public String getTotal() {
		return total;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(String total) {
		this.total = total;
	}

	/**
	 * @return the results
	 */
	public ArrayList<ScanBook> getResults() {
		return results;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;
		private ScanBook tempSBook = null;

		private static final int RESULT = 1;
		private static final int BOOKS = 2;
		private static final int ITEM = 3;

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
				buffer = new StringBuffer();
				if ("books".equals(localName)) {
					state = BOOKS;
				}
				break;
			case BOOKS:
				buffer = new StringBuffer();
				if ("item".equals(localName)) {
					tempSBook = new ScanBook();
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
			// total is read only in the RESULT state, so it must come before books. A total that
			// follows books is ignored.
			case RESULT:
				if ("total".equals(localName)) {
					if (null != buffer) {
						setTotal(buffer.toString());
					}
				}
				buffer = null;
				break;
			case ITEM:
				if ("isbn".equals(localName)) {
					if (tempSBook != null && buffer != null)
						tempSBook.setIsbn(buffer.toString());
				} else if ("bid".equals(localName)) { // 书籍id
					if (tempSBook != null && buffer != null)
						tempSBook.setBid(buffer.toString());
				} else if ("name".equals(localName)) { // 书名
					if (tempSBook != null && buffer != null)
						tempSBook.setName(buffer.toString());
				} else if ("img".equals(localName)) { // 书封面url
					if (tempSBook != null && buffer != null)
						tempSBook.setUrl(buffer.toString());
				} else if ("lid".equals(localName)) { // 收藏点(对应status)
					if (tempSBook != null && buffer != null)
						try {
							// A lid that is not a whole number, such as "abc", leaves the status
							// unset, and the item is still added.
							tempSBook.setStatus(Integer.parseInt(buffer
									.toString()));
						} catch (NumberFormatException nfe) {
							// do nothing
						}
				} else if ("item".equals(localName)) {
					if (tempSBook != null) {

						results.add(tempSBook);
						tempSBook = null;
					}
					state = BOOKS;
				}
				// Cleared after each child closes, so text between sibling elements is not
				// collected.
				buffer = null;
				break;
			}
		}

	}
}
