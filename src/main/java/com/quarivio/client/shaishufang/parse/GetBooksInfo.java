/*
 * Parses a book list response into a total string and a list of ScanBook objects. The inner
 * handler moves from result into its books list and turns each item into a ScanBook. It fills
 * isbn, bid, name, author, publictime, press and categoryname from the matching children and url
 * from img. It uses the state field and START constant inherited from
 * BaseSaxParser.ProtocolErrorHandler, and stores what it reads in this outer object's total and
 * results, which callers read after the parse.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBooksInfo extends BaseSaxParser{
	
	private String total;
	private ArrayList<ScanBook> results = new ArrayList<ScanBook>();
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public ArrayList<ScanBook> getResults() {
		return results;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		// A new handler is returned on every call, while results stays on the outer object.
		// Repeated parses through one instance therefore keep appending.
		return new MyDefaultHandler();
	}
	protected class MyDefaultHandler extends BaseSaxParser.ProtocolErrorHandler{
		
		//当前状态常量
        private static final int RESULT = 1;
        private static final int BOOKS = 2;
        private static final int ITEM = 3;
		
        private StringBuffer buffer = null;
        private ScanBook tempSBook = null;
		
		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			
			switch(state){
			case START:
				if ("result".equals(localName)) {
					state = RESULT;
				}
				break;
			case RESULT:
				// Every child of result opens a new buffer, so the total value holds only text
				// from its own element.
				buffer = new StringBuffer();
				if("books".equals(localName)){
					state = BOOKS;
				}
				break;
			case BOOKS:
				buffer = new StringBuffer();
				// Only item begins a new ScanBook. Other children of books get a buffer that
				// nothing reads, because endElement has no BOOKS case.
				if("item".equals(localName)){
					state = ITEM;
					tempSBook = new ScanBook();
				}
				break;
			case ITEM:
				// This is the last case, so no break is needed. Every child of an item starts with
				// an empty buffer, and a nested child resets it again.
				buffer = new StringBuffer();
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
			
			switch(state){
			case RESULT:
				if("total".equals(localName) && buffer != null){
					setTotal(buffer.toString());
				}
				buffer = null;
				break;
			case ITEM:
				// Values are stored untrimmed, exactly as buffered. A child that occurs twice in
				// one item keeps the later value.
				if("isbn".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setIsbn(buffer.toString());
					}
				}else if("bid".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setBid(buffer.toString());
					}
				}else if("name".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setName(buffer.toString());
					}
				}else if("img".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setUrl(buffer.toString());
					}
				}else if("author".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setAuthor(buffer.toString());
					}
				}else if("publictime".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setPublictime(buffer.toString());
					}
				}else if("press".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setPress(buffer.toString());
					}
				}else if("categoryname".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setCategoryname(buffer.toString());
					}
				}else if("item".equals(localName)){
					// An item is appended even when some of its fields were absent. Those fields
					// stay at whatever ScanBook sets by default.
					if(tempSBook != null){
						results.add(tempSBook);
						tempSBook = null;
					}
					// Returning to BOOKS lets the next item start create a new ScanBook.
					state = BOOKS;
				}
				buffer = null;
		        break;
			}
		}
	}
}
