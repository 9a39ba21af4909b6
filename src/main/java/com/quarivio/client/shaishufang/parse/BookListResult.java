/*
 * A BookItem is created when result/books/item opens, gets its id and isbn from the item's
 * children, and is appended when the item closes. total is read from result.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.BookItem;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * A page of unknown books: result/total and each result/books/item with id and isbn.
 */
public class BookListResult extends ApiResponse {
	private String total;
	private ArrayList<BookItem> books = new ArrayList<BookItem>();
	private BookItem current;

	public String getTotal() {
		return total;
	}

	public ArrayList<BookItem> getBooks() {
		return books;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/books".equals(path) && "item".equals(name))
			current = new BookItem();
	}

	@Override
	protected void end(String path, String name, String text) {
		// Every condition tests the parent path, so an id or isbn found elsewhere in the document
		// is not taken.
		if ("/result".equals(path) && "total".equals(name))
			total = text;
		else if ("/result/books/item".equals(path) && "id".equals(name))
			current.setId(text);
		else if ("/result/books/item".equals(path) && "isbn".equals(name))
			current.setIsbn(text);
		else if ("/result/books".equals(path) && "item".equals(name))
			books.add(current);
	}
}
