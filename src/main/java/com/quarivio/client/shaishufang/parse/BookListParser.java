/*
 * Parses a book list response into a total and a list of BookItem objects holding id and isbn. The
 * handler's state walks result (1), books (2) and item (3); each element start inside result makes
 * a fresh buffer and each end clears it, so only the text of the element just closed is read. For
 * example <result><total>5</total><books><item><id>7</id><isbn>123</isbn></item></books></result>
 * gives total "5" and one book with id "7" and isbn "123".
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.util.ArrayList;

import com.quarivio.client.shaishufang.vo.BookItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookListParser extends BaseParser {
	
	private String total;
	private ArrayList<BookItem> books;
	
	public BookListParser() {
		this.books = new ArrayList<BookItem>();
	}
	
	public String getTotal() {
		return this.total;
	}
	
	public void setTotal(String total) {
		this.total = total;
	}
	
	public ErrorInfo getError() {
		return hash;
	}

	public ArrayList<BookItem> getBooks() {
		return this.books;
	}
	
	@Override
	public DefaultHandler createHandler() {
		return new BookListHandler();
	}
	
	/**
	 * Uses the base state field, so while a hash is open (state -1) none of these cases run.
	 */
	protected class BookListHandler extends BaseHandler {
		private StringBuffer buffer = null;
		private BookItem currentBook = null;
		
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
					if ("books".equals(localName))
						state = 2;
					break;
				case 2:
					buffer = new StringBuffer();
					if ("item".equals(localName)) {
						state = 3;
						// A new BookItem is made per item and is added to books only when that
						// item closes.
						currentBook = new BookItem();
					}
					break;
				case 3:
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
					if ("total".equals(localName)) {
						if (buffer != null)
							setTotal(buffer.toString());
					}
					// Clearing the buffer stops whitespace between sibling tags from being
					// appended until the next element starts.
					buffer = null;
					break;
				// The closing tag of books returns parsing to state 1 after the list ends.
				case 2:
					if ("books".equals(localName))
						state = 1;
					buffer = null;
					break;
				case 3:
					if ("isbn".equals(localName)) {
						if (currentBook != null && buffer != null)
							currentBook.setIsbn(buffer.toString());
					} else if ("id".equals(localName)) {
						if (currentBook != null && buffer != null)
							currentBook.setId(buffer.toString());
					} else if ("item".equals(localName)) {
						if (currentBook != null) {
							books.add(currentBook);
							currentBook = null;
						}
						state = 2;
					}
					buffer = null;
					break;
			}
		}
	}
}
