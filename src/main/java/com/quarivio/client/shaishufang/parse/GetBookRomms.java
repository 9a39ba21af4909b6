/*
 * Parses a response that lists book rooms into a total string and a list of RoomInfo objects. The
 * inner handler walks from result into its bookrooms list and turns each item into a RoomInfo. It
 * maps uid to userId, ubid to ubid, txt to name, img to url and verified to isHuangdao. It relies
 * on the state field and the START constant inherited from BaseSaxParser.ProtocolErrorHandler, and
 * it writes into this outer object's total and results.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.RoomInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBookRomms extends BaseSaxParser{

	private String total;
	private ArrayList<RoomInfo> results = new ArrayList<RoomInfo>();

	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public ArrayList<RoomInfo> getResults() {
		return results;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		// A new handler is returned on each call, but results lives on the outer object. Parsing
		// twice through one instance therefore appends to the same list.
		return new MyDefaultHandler();
	}
	protected class MyDefaultHandler extends BaseSaxParser.ProtocolErrorHandler{
		
		//当前状态常量
        private static final int RESULT = 1;
        private static final int BOOKS = 2;
        private static final int ITEM = 3;
		
        private StringBuffer buffer = null;
        private RoomInfo tempSBook = null;
		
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
				// Each child of result gets a new buffer, which lets total capture only its own
				// text.
				buffer = new StringBuffer();
				if("bookrooms".equals(localName)){
					state = BOOKS;
				}
				break;
			case BOOKS:
				buffer = new StringBuffer();
				if("item".equals(localName)){
					state = ITEM;
					// Only item begins a new RoomInfo. Other children of bookrooms just get a
					// buffer that no end case reads.
					tempSBook = new RoomInfo();
				}
				break;
			case ITEM:
				// This is the last case, so the absent break changes nothing. Every child of an
				// item starts with an empty buffer.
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
				// Each field takes the buffer text exactly as collected, whitespace included. A
				// repeated child overwrites the earlier value.
				if("uid".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setUserId(buffer.toString());
					}
				}else if("ubid".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setUbid(buffer.toString());
					}
				}else if("txt".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setName(buffer.toString());
					}
				}else if("img".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setUrl(buffer.toString());
					}
				}else if("verified".equals(localName)){
					if(tempSBook != null && buffer != null){
						tempSBook.setIsHuangdao(buffer.toString());
					}
				}else if("item".equals(localName)){
					if(tempSBook != null){
						results.add(tempSBook);
						tempSBook = null;
					}
					// Returning to BOOKS lets the next item start build a fresh RoomInfo.
					state = BOOKS;
				}
				buffer = null;
				break;
			}
		}
	}
}
