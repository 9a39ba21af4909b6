/*
 * Parses the reply to a batch of scanned books. The total, succeed and aborted counts go into
 * string fields, and each book item becomes a ScanBook in results. The handler moves from START to
 * RESULT at result, from RESULT to BOOKS at books, and from BOOKS to ITEM at each item. It creates
 * tempSBook on that last step and returns to BOOKS when the item closes. Each start tag in RESULT,
 * BOOKS or ITEM opens a new StringBuffer for characters to fill, and end tags in RESULT or ITEM
 * store that text by tag name.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScanResults extends BaseSaxParser {

	private String total;
	private String succeed;
	private String aborted;

	private ArrayList<ScanBook> results = new ArrayList<ScanBook>();

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getSucceed() {
		return succeed;
	}

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public String getAborted() {
		return aborted;
	}

	public void setAborted(String aborted) {
		this.aborted = aborted;
	}

	public ArrayList<ScanBook> getResults() {
		return results;
	}

	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}

	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private StringBuffer buffer = null;
		private static final int RESULT = 1;
		private static final int BOOKS = 2;
		private static final int ITEM = 3;

		private ScanBook tempSBook = null;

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
				buffer = new StringBuffer();
				if ("books".equals(localName)) {
					state = BOOKS;
				}
				break;
			case BOOKS:
				buffer = new StringBuffer();
				if ("item".equals(localName)) {
					state = ITEM;
					tempSBook = new ScanBook();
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
			if (buffer != null) {
				buffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
			// endElement has no BOOKS case, so after </books> the state stays BOOKS and any counts
			// placed after the books list are not stored.
			case RESULT:
				if (("total").equals(localName)) {
					if (buffer != null) {
						setTotal(buffer.toString());
					}
				} else if (("succeed").equals(localName)) {
					if (buffer != null) {
						setSucceed(buffer.toString());
					}
				} else if (("aborted").equals(localName)) {
					if (buffer != null) {
						setAborted(buffer.toString());
					}
				}
				buffer = null;
				break;

			case ITEM:
				if (("isbn").equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setIsbn(buffer.toString());
					}
				} else if (("bid").equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setBid(buffer.toString());
					}
				} else if (("name").equals(localName)) {
					if (tempSBook != null && buffer != null) {
						tempSBook.setName(buffer.toString());
					}
				} else if (("status").equals(localName)) {
					if (tempSBook != null && buffer != null) {
						// A status such as "2" becomes setUpdateResultStatus(2). A non-numeric or
						// empty value throws NumberFormatException, which is caught, so no status
						// is set for that book and parsing continues.
						try {
							tempSBook.setUpdateResultStatus(Integer
									.parseInt(buffer.toString()));
						} catch (NumberFormatException e) {

						}
					}
				} else if (("item").equals(localName)) {
					// tempSBook is set to null once it has been added, so the next item in BOOKS
					// must create a new ScanBook instead of reusing this one.
					if (tempSBook != null) {
						results.add(tempSBook);
						tempSBook = null;
					}
					state = BOOKS;
				}
				buffer = null;
				break;

			}

		}
	}
}
