/*
 * Turns an XML response into a list of book categories, each carrying the books nested under it,
 * plus wish and same totals stored on the parser. Each handler from getDefaultHandler walks the
 * document as a state machine: into result, then a categories or statuses block, then category
 * items with their books, or wish and same blocks. Text gathered in a buffer opened at a child
 * start is copied into the current Categories or ScanBook when that child closes. A finished
 * category joins the shared list only if its total is a positive integer.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.vo.Categories;
import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBooksListInfoByIcon extends BaseSaxParser {
	/**
	 * Filled as category items close and never cleared here, so parsing twice with this parser
	 * appends to the same list that getResultsC returns.
	 */
	private ArrayList<Categories> categories = new ArrayList<Categories>();
	private String total;
	private String wish;
	private String same;
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getWish() {
		return wish;
	}
	public void setWish(String wish) {
		this.wish = wish;
	}
	public String getSame() {
		return same;
	}
	public void setSame(String same) {
		this.same = same;
	}
	public ArrayList<Categories> getResultsC() {
		return categories;
	}
	@Override
	public DefaultHandler getDefaultHandler() {
		return new MyDefaultHandler();
	}
		
	protected class MyDefaultHandler extends ProtocolErrorHandler {
		private static final int MAIN_ITEM = 7;
		private static final int CATEGORIES = 2;
		private static final int CATEGORIES_ITEM = 3;
		private static final int BOOK = 4;
		private static final int BOOK_ITEM = 5;
		private static final int CATEGORIES_WISH = 6;
		private static final int CATEGORIES_SAME = 8;
		
		DefaultHandler userinfo;
		/**
		 * Null while no field is open; a fresh buffer per opening element keeps the text of one
		 * sibling out of the next.
		 */
		private StringBuffer buffer = null;
		/**
		 * A rejected category is not nulled here; the next category item start replaces it.
		 */
		private Categories categoriesBook = null;
		private ScanBook tempSBook = null;

		protected MyDefaultHandler() {
			super();
		}

		@Override
		public void startElement(String uri, String localName, String name,Attributes attributes) throws SAXException {
			super.startElement(uri, localName, name, attributes);
			switch (state) {
			case START:
				if ("result".equals(localName)) {
					state = MAIN_ITEM;
				}
				break;
				
			case MAIN_ITEM:
				buffer = new StringBuffer();
				// Both block kinds fill the same Categories objects, and the name comes from
				// either categoryname or statusname.
				if("categories".equals(localName)||"statuses".equals(localName)){
					state = CATEGORIES;
				}
				break;
			case CATEGORIES:
				buffer = new StringBuffer();
				if("item".equals(localName)){
					state = CATEGORIES_ITEM;
					categoriesBook = new Categories();
				}
				if("wish".equals(localName)){
					state = CATEGORIES_WISH;
				}
				if("same".equals(localName)){
					state = CATEGORIES_SAME;
				}
				break;
			case CATEGORIES_ITEM:
				buffer = new StringBuffer();
				
				if("books".equals(localName)){
					state = BOOK;
				}
				break;
			// A book item start opens no buffer; BOOK_ITEM opens one for each child field.
			case BOOK:
				if("item".equals(localName)){
					state = BOOK_ITEM;
					tempSBook = new ScanBook();
				}
				break;
				
			case BOOK_ITEM:
			case CATEGORIES_WISH:
			case CATEGORIES_SAME:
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
			// SAX may split one text node across several calls, so text is appended rather than
			// assigned.
			if (buffer != null)
				buffer.append(ch, start, length);
			
				switch (state) {
					default:
						break;
						
				}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
			switch (state) {
				// Closing categories itself leaves the state at CATEGORIES, which is what lets a
				// following wish or same block be recognised.
				case CATEGORIES:
					if ("result".equals(localName)) {
						state = MAIN_ITEM;
					}
					break;
				// The img tag fills the category picture here and the book picture in BOOK_ITEM;
				// the current state decides which.
				case CATEGORIES_ITEM:
					if ("status".equals(localName)) {
						if (categoriesBook != null&&buffer != null) {
							categoriesBook.setStatus(buffer.toString());
						}
						break;
					}else if("shortcategory".equals(localName)){
						if (categoriesBook != null&&buffer != null) {
							categoriesBook.setShortcategory(buffer.toString());
						}
						break;
					}else if("categoryname".equals(localName)||"statusname".equals(localName)){
						if (categoriesBook != null&&buffer != null) {
							categoriesBook.setName(buffer.toString());
						}
						break;
					}else if("total".equals(localName)){
						if (categoriesBook != null&&buffer != null) {
							categoriesBook.setTotal(buffer.toString());
						}
						break;
					}else if("img".equals(localName)){
						if (categoriesBook != null&&buffer != null) {
							categoriesBook.setUrl(buffer.toString());
						}
						break;
					}else if("item".equals(localName)){
						// only categories with a positive numeric total are kept
						if (categoriesBook != null&&categoriesBook.getTotal()!=null&&!"".equals(categoriesBook.getTotal())&&PicUtil.isNumeric(categoriesBook.getTotal())) {
							try{
							// Example: total 12 adds the category and clears categoriesBook; 0
							// fails this test, and a value parseInt rejects is swallowed by the
							// catch, so in both cases the category and the books gathered under it
							// are dropped.
							if(Integer.parseInt(categoriesBook.getTotal())>0){
								categories.add(categoriesBook);
								categoriesBook = null;
							}
							}catch(NumberFormatException e){
								
							}
						}
						// Runs whether or not the category was kept, so the next item starts a new
						// one.
						state = CATEGORIES;
						break;
					}
					break;
				case BOOK_ITEM:
					if ("isbn".equals(localName)) {
						if (tempSBook != null&&buffer != null) {
							tempSBook.setIsbn(buffer.toString());
						}
					}else if("bid".equals(localName)){
						if (tempSBook != null&&buffer != null) {
							tempSBook.setBid(buffer.toString());
						}
					}else if("name".equals(localName)){
						if (tempSBook != null&&buffer != null) {
							tempSBook.setName(buffer.toString());
						}
					}else if("img".equals(localName)){
						if (tempSBook != null&&buffer != null) {
							tempSBook.setUrl(buffer.toString());
						}
					}else if("item".equals(localName)){
						if(tempSBook!=null&&categoriesBook!=null){
						categoriesBook.books.add(tempSBook);
						tempSBook = null;
						}
						state = BOOK;
					}
					
					// Cleared after each close so text between sibling fields is dropped until the
					// next child opens a buffer.
					buffer = null;
					break;
				case BOOK:
					if ("books".equals(localName)){
						state = CATEGORIES_ITEM;
					}
					buffer = null;
					break;
				// Closing wish returns to CATEGORIES so a same block or further category items can
				// follow.
				case CATEGORIES_WISH:
					if("total".equals(localName)){
						if (buffer != null) {
							setWish(buffer.toString());
						}
						break;
					}else if("wish".equals(localName)){
						state = CATEGORIES;
					}
					
					break;
				case CATEGORIES_SAME:
					if("total".equals(localName)){
						if (buffer != null) {
							setSame(buffer.toString());
						}
						break;
					}else if("same".equals(localName)){
						state = CATEGORIES;
					}
					break;
				}
			}

		}
	}
