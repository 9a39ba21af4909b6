/*
 * Parses a SAX event stream into a total string and a list of BookComment objects, using a small
 * state machine in the inner handler. Parsing begins at a result element and reads total from one
 * of result's direct children. It then moves into the comments list and builds one BookComment per
 * item from its uid, author, text and date children. The handler writes into this outer object's
 * total and results, so callers read them here once the parse ends.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookComment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBookComments extends BaseSaxParser{
	
	private MyDefaultHandler defaultHandler;
	private ArrayList<BookComment> results = new ArrayList<BookComment>();
	private String total;
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public ArrayList<BookComment> getResults() {
		return results;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		// The handler is created once and reused. A second parse through the same object therefore
		// resumes from the handler's last state and appends to the same results list.
		if(defaultHandler == null){
			defaultHandler = new MyDefaultHandler();
		}
		return defaultHandler;
	}
	protected class MyDefaultHandler extends BaseSaxParser.ProtocolErrorHandler{
		
		//当前状态常量
        private static final int RESULT = 1;
        private static final int COMMENTS = 2;
        private static final int ITEM = 3;
		
        private int state = START;
        private StringBuffer buffer = null;
        
        private BookComment bookComment = null;
		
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
				// Every child start under result opens a new buffer, so total receives only the
				// text collected since its own start tag.
				buffer = new StringBuffer();
				if("comments".equals(localName)){
					state = COMMENTS;
				}
				break;
			case COMMENTS:
				buffer = new StringBuffer();
				if("item".equals(localName)){
					state = ITEM;
					// Only item begins a new BookComment. Other children of comments just get a
					// fresh buffer.
					bookComment = new BookComment();
				}
				break;
			case ITEM:
				// Each child of an item starts with an empty buffer. A nested child also resets
				// it, which drops any text its parent had collected before it.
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
			
			switch(state){
			case RESULT:
				if("total".equals(localName) && buffer != null){
					setTotal(buffer.toString());
				}
				// The buffer is cleared after any end under result, so text between result's
				// children is never kept.
				buffer = null;
				break;
			case ITEM:
				// Values are stored as raw buffer text with no trimming. A child that repeats
				// inside one item overwrites the earlier value.
				if("uid".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setUid(buffer.toString());
					}
				}else if("author".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setAuthor(buffer.toString());
					}
				}else if("text".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setText(buffer.toString());
					}
				}else if("date".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setDate(buffer.toString());
					}
				}else if("item".equals(localName)){
					if(bookComment != null){
						results.add(bookComment);
						bookComment = null;
					}
					// Closing item returns to COMMENTS. endElement has no COMMENTS case, so
					// closing the comments list itself leaves the state unchanged.
					state = COMMENTS;
				}
				buffer = null;
				break;
			}
		}
	}
}
