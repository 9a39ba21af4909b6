/*
 * Builds one ScanBook per result/books/item: start() creates it when the item opens, and end()
 * fills it from each child and appends it when the item closes. total and msg are read directly
 * from result. fill() is shared with the home page parser.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.ScanBook;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of books: result/total, result/msg and each result/books/item.
 */
public class BookListParser2 extends ApiResponse {
	private String total;
	private String message;
	private ArrayList<ScanBook> books = new ArrayList<ScanBook>();
	/**
	 * The item being filled; it is only meaningful between an item's start and its end.
	 */
	ScanBook current;

	public ArrayList<ScanBook> getBooks() {
		return books;
	}

	public String getTotal() {
		return total;
	}

	public String getTotalCount() {
		return total;
	}

	public String getMessage() {
		return message;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/books".equals(path) && "item".equals(name))
			current = new ScanBook();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path)) {
			if ("total".equals(name))
				total = text;
			else if ("msg".equals(name))
				message = text;
		} else if ("/result/books/item".equals(path)) {
			fill(current, name, text);
		} else if ("/result/books".equals(path) && "item".equals(name)) {
			// Added when the item itself closes, after all its children have gone through fill().
			// The list therefore holds complete books in document order.
			books.add(current);
		}
	}

	/** Sets the field of a book item that the element names. */
	static void fill(ScanBook book, String name, String text) {
		// Unknown names are ignored, and img goes to setUrl.
		if ("bid".equals(name))
			book.setBid(text);
		else if ("isbn".equals(name))
			book.setIsbn(text);
		else if ("name".equals(name))
			book.setName(text);
		else if ("img".equals(name))
			book.setUrl(text);
		else if ("author".equals(name))
			book.setAuthor(text);
		else if ("press".equals(name))
			book.setPress(text);
		else if ("publictime".equals(name))
			book.setPublictime(text);
	}
}
