/*
 * Builds one ManualBook per result/books/item: it is created when the item opens, filled from its
 * children, and appended when the item closes. No total is read, so the size of the list is the
 * count.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.ManualBook;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Books found by a search: each result/books/item with bid, name, isbn, author, press and img.
 */
public class BookSearchParser extends ApiResponse {
	private ArrayList<ManualBook> books = new ArrayList<ManualBook>();
	private ManualBook current;

	public ArrayList<ManualBook> getBooks() {
		return books;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/books".equals(path) && "item".equals(name))
			current = new ManualBook();
	}

	@Override
	protected void end(String path, String name, String text) {
		// author goes to setWriter and img to setUrl; all other children are ignored.
		if ("/result/books/item".equals(path)) {
			if ("bid".equals(name))
				current.setBid(text);
			else if ("name".equals(name))
				current.setName(text);
			else if ("isbn".equals(name))
				current.setIsbn(text);
			else if ("author".equals(name))
				current.setWriter(text);
			else if ("press".equals(name))
				current.setPress(text);
			else if ("img".equals(name))
				current.setUrl(text);
		} else if ("/result/books".equals(path) && "item".equals(name)) {
			// A book is appended only when its item closes, so a half-read item never reaches the
			// list.
			books.add(current);
		}
	}
}
