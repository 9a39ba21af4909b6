/*
 * Parses a response wrapped in results that carries a request name and a result, and handles two
 * kinds of response. When the request text is user, the result subtree is forwarded to the handler
 * of a new UserInfo parser. When it is bookroom/profile, the result is read as categories or
 * statuses lists plus wish and same totals, and each item becomes a Categories holding its books
 * as ScanBook objects. The request element must close before result starts, because the choice is
 * made at result's start tag. Callers read the outputs from this outer object through getResultsC,
 * getWish, getSame and getUser.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.vo.Categories;
import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetBooksListInfo extends BaseSaxParser{
	
	private ArrayList<Categories> categories = new ArrayList<Categories>();
	private String total;
	private String wish;
	private String same;
	/**
	 * This field is set only from the request element's text. It stays null when that text is
	 * neither user nor bookroom/profile, and then the result is skipped.
	 */
	private String request;
	/**
	 * Created when a user result starts, this holds that parser's output for getUser.
	 */
	private UserInfo user;
	/**
	 * @return the total
	 */
	public String getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(String total) {
		this.total = total;
	}
	/**
	 * @return the wish
	 */
	public String getWish() {
		return wish;
	}
	/**
	 * @param wish the wish to set
	 */
	public void setWish(String wish) {
		this.wish = wish;
	}
	/**
	 * @return the same
	 */
	public String getSame() {
		return same;
	}
	/**
	 * @param same the same to set
	 */
	public void setSame(String same) {
		this.same = same;
	}
	/**
	 * @return the user
	 */
	public UserInfo getUser() {
		return user;
	}

	public ArrayList<Categories> getResultsC() {
		return categories;
	}

	@Override
    public DefaultHandler getDefaultHandler(){
        // A new handler is returned on each call, but categories lives on the outer object and
        // keeps growing across parses.
        return new MyDefaultHandler();
    }
	
	protected class MyDefaultHandler extends BaseSaxParser.ProtocolErrorHandler{
        
        //当前状态常量
        private static final int CATEGORIES_ITEM = 3;
        private static final int BOOK_ITEM = 5;
        private static final int CATEGORIES_WISH = 6;
        private static final int MAIN_ITEM = 7;
        private static final int CATEGORIES_SAME = 8;
        private static final int USER_RESULT = 9;
        private static final int BOOKROOM_RESULT = 10;
        private static final int CATEGORIES = 2;
        private static final int BOOK = 4;
        
        private StringBuffer buffer = null;
        private Categories categoriesBook = null;
        private ScanBook tempSBook = null;
        /**
         * Handler of the current UserInfo. It is non-null only while the state is USER_RESULT.
         */
        DefaultHandler userinfo;

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            
            switch (state) {
            case START:
                // The plural results element is the outer wrapper; the singular result element
                // inside it carries the payload.
                if ("results".equals(localName)) {
                    state = MAIN_ITEM;
                }
                break;
            case CATEGORIES:
            	buffer = new StringBuffer();
            	if ("item".equals(localName)) {
            		state = CATEGORIES_ITEM;
                    categoriesBook = new Categories();
                }else if("wish".equals(localName)){
                	state = CATEGORIES_WISH;
                }else if("same".equals(localName)){
                	state = CATEGORIES_SAME;
                }
            	break;
            case CATEGORIES_ITEM:
            	buffer = new StringBuffer();
            	if ("books".equals(localName)) {
                	state = BOOK;
                }
            	break;
            case BOOK:
            	 if ("item".equals(localName)) {
                 	state = BOOK_ITEM;
                 	tempSBook = new ScanBook();
                 }
                 break;
            case BOOK_ITEM:
            	buffer = new StringBuffer();
            	break;
            //查询结果集，用户信息或者书房
            case MAIN_ITEM:
            	buffer = new StringBuffer();
            	// The result start tag itself is forwarded, so the user handler sees the subtree
            	// from its root.
            	if("result".equals(localName) && "user".equals(request)){
            		user = new UserInfo();
            		userinfo = user.getDefaultHandler();
            		userinfo.startElement(uri, localName, qName, attributes);
                    state = USER_RESULT;
            	}else if("result".equals(localName) && "bookroom".equals(request)){
            		state = BOOKROOM_RESULT;
            	}
            	break;
            case USER_RESULT:
            	userinfo.startElement(uri, localName, qName, attributes);
            	break;
            case BOOKROOM_RESULT:
            	buffer = new StringBuffer();
            	// Both list names lead to the same CATEGORIES state, so status items and category
            	// items end up in one categories list.
            	if("categories".equals(localName)){
            		state = CATEGORIES;
            	}else if("statuses".equals(localName)){
            		state = CATEGORIES;
            	}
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
            // Text is buffered locally and, during a user result, also forwarded so UserInfo's
            // handler collects its own copy.
            switch (state) {
            case USER_RESULT:
            	userinfo.characters(ch, start, length);
            	break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);

            switch (state) {
            case MAIN_ITEM:
            	if("request".equals(localName)){
            		// The comparison is exact against untrimmed text, so whitespace around the
            		// value stops it from matching. buffer is non-null here because every start
            		// under MAIN_ITEM opens one.
            		if((buffer.toString()).equals("user")){
            			request = "user";
            		}
            		else if("bookroom/profile".equals(buffer.toString())){
            			request = "bookroom";
            		}
            	}
            	break;
            case CATEGORIES_WISH:
            	// startElement has no CATEGORIES_WISH case, so the buffer opened at the wish start
            	// is never reset. The stored value is therefore all text inside wish up to total's
            	// end, including any whitespace before total.
            	if("total".equals(localName) && buffer != null){
            		setWish(buffer.toString());
            	}else if("wish".equals(localName)){
            		state = CATEGORIES;
            	}
            	break;
            case CATEGORIES_SAME:
            	// Buffering works exactly as it does for wish: the value holds all text since the
            	// same start tag.
            	if("total".equals(localName) && buffer != null){
            		setSame(buffer.toString());
            	}else if("same".equals(localName)){
            		state = CATEGORIES;
            	}
            	break;
            case USER_RESULT:
            	userinfo.endElement(uri, localName, qName);
            	// The first item end at any depth in the user result ends the delegation and drops
            	// the handler.
            	if("item".equals(localName)){
            		state = MAIN_ITEM;
            		userinfo = null;
            	}
            	break;
            case CATEGORIES:
            	// Closing categories or statuses leaves the state here, so a second list under the
            	// same result is read the same way. Only the end of result leaves this state.
            	if("result".equals(localName)){
            		state = MAIN_ITEM;
            	}
            	break;
            case CATEGORIES_ITEM:
                if ("status".equals(localName)) {
                    if (categoriesBook != null && buffer != null) {
                        categoriesBook.setStatus(buffer.toString());
                    }
                } else if ("shortcategory".equals(localName)) {
                    if (categoriesBook != null && buffer != null) {
                        categoriesBook.setShortcategory(buffer.toString());
                    }
                } else if ("categoryname".equals(localName) || "statusname".equals(localName)) {
                    if (categoriesBook != null && buffer != null) {
                        categoriesBook.setName(buffer.toString());
                    }
                } else if ("total".equals(localName)) {
                    if (categoriesBook != null && buffer != null) {
                        categoriesBook.setTotal(buffer.toString());
                    }
                }
                else if ("img".equals(localName)) {
                    if (categoriesBook != null && buffer != null) {
                        categoriesBook.setUrl(buffer.toString());
                    }
                }
                else if ("item".equals(localName)) {
                	// A category is kept only when its total is non-empty, passes
                	// PicUtil.isNumeric and parses to a positive int. For example, total 5 is
                	// added and total 0 is dropped. A parseInt failure is swallowed and also drops
                	// the category. A rejected object is not nulled here, but the next item start
                	// replaces it.
                	if(categoriesBook!=null && categoriesBook.getTotal()!=null && !"".equals(categoriesBook.getTotal()) && PicUtil.isNumeric(categoriesBook.getTotal())){
                		try {
							if(Integer.parseInt(categoriesBook.getTotal())>0){
								categories.add(categoriesBook);
		                    	categoriesBook = null;
							}
						} catch (NumberFormatException e) {
							
						}
                	}
                    // The state returns to CATEGORIES whether or not the category was kept.
                    state = CATEGORIES;
                }
                break;
            case BOOK:
            	if("books".equals(localName)){
            		// Closing books returns to the category item, so fields after the books list
            		// are still read.
            		state = CATEGORIES_ITEM;
            	}
                // The buffer is cleared on every end under BOOK, and startElement never opens one
                // in this state.
                buffer = null;
                break;
            case BOOK_ITEM:
                // Only isbn, bid, name and img are read for these books. Other children are
                // buffered and ignored.
                if ("isbn".equals(localName)) {
                    if (tempSBook != null && buffer != null) {
                        tempSBook.setIsbn(buffer.toString());
                    }
                } else if ("bid".equals(localName)) {
                    if (tempSBook != null && buffer != null) {
                        tempSBook.setBid(buffer.toString());
                    }
                } else if ("name".equals(localName)) {
                    if (tempSBook != null && buffer != null) {
                        tempSBook.setName(buffer.toString());
                    }
                } else if ("img".equals(localName)) {
                    if (tempSBook != null && buffer != null) {
                        tempSBook.setUrl(buffer.toString());
                    }
                }
                else if ("item".equals(localName)){
                    // Books are attached to the category object as each one closes, before the
                    // category's own item end decides whether to keep it. Books of a dropped
                    // category are therefore discarded with it.
                    if(tempSBook != null && categoriesBook != null){
                    	categoriesBook.books.add(tempSBook);
                        tempSBook = null;
                    }
                    // Returning to BOOK lets the next item start a new ScanBook, and the end of
                    // books returns to the category.
                    state = BOOK;
                }
                buffer = null;
                break;
            }
        }
    }
}
