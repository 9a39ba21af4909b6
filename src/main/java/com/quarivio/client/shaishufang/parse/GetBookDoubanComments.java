/*
 * Parses a feed of comment entries into a title string and a list of BookComment objects, using a
 * state machine in the inner handler. The first title element fills titleHead and switches the
 * handler to reading entries. Each entry then becomes one BookComment. Its link comes from the
 * href of a link whose rel contains alternate, and its title, author, headUrl, date and text come
 * from child element text. Results accumulate in this outer object's list, which callers read
 * after parsing.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookComment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBookDoubanComments extends BaseSaxParser{

	private MyDefaultHandler defaultHandler;
	
	private String titleHead;
	private ArrayList<BookComment> results = new ArrayList<BookComment>();

	public String getTitleHead() {
		return titleHead;
	}
	public void setTitleHead(String urtitleHeadl) {
		this.titleHead = urtitleHeadl;
	}
	public ArrayList<BookComment> getResults() {
		return results;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		// The handler is created once and reused, so later parses continue from its current state
		// and add to the same results list.
		if(defaultHandler == null){
			defaultHandler = new MyDefaultHandler();
		}
		return defaultHandler;
	}
	protected class MyDefaultHandler extends BaseSaxParser.ProtocolErrorHandler{
		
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
				// The first title start opens a buffer; state moves to COMMENTS when that title
				// closes.
				if ("title".equals(localName)) {
					buffer = new StringBuffer();
				}
				break;
			case COMMENTS:
				// Any start under COMMENTS opens a buffer, but only entry begins a new BookComment
				// and switches to ITEM.
				buffer = new StringBuffer();
				if("entry".equals(localName)){
					state = ITEM;
					bookComment = new BookComment();
				}
				break;
			case ITEM:
				if("link".equals(localName)){
					// rel is matched by substring, so any rel value that contains alternate
					// qualifies. href is stored as given, which is null when the attribute is
					// absent.
					if(bookComment != null && attributes.getValue("rel") != null && attributes.getValue("rel").contains("alternate")){
						bookComment.setLink(attributes.getValue("href"));
					}
				}
				// The buffer is opened after the link check, so every child of an entry, link
				// included, starts with an empty buffer. A nested child also resets it and
				// discards its parent's earlier text.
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
			// Only reached when state is 0, where the first title's buffer supplies titleHead.
			case START:
				if("title".equals(localName) && buffer != null){
					setTitleHead(buffer.toString());
					state = COMMENTS;
				}
				buffer = null;
				break;
			case ITEM:
				// These names are matched at any depth inside an entry, since only the local name
				// is checked. Text is stored untrimmed.
				if("title".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setTitle(buffer.toString());
					}
				}else if("name".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setAuthor(buffer.toString());
					}
				}else if("uri".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setHeadUrl(buffer.toString());
					}
				}else if("updated".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setDate(buffer.toString());
					}
				}else if("summary".equals(localName)){
					if(bookComment != null && buffer != null){
						bookComment.setText(buffer.toString());
					}
				}else if("entry".equals(localName)){
					if(bookComment != null){
						results.add(bookComment);
						bookComment = null;
					}
					// Closing entry returns to COMMENTS. The entry is appended even when some of
					// its fields never appeared.
					state = COMMENTS;
				}
				buffer = null;
				break;
			}
		}
	}
}
