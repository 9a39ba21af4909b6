/*
 * Builds one ManualBook per result/categories/item, filled from bid and categoryname and appended
 * when the item closes, so each category arrives as a book object.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ManualBook;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * The book categories: each result/categories/item with bid and categoryname.
 */
public class ManualBookParser extends ApiResponse {
	private ArrayList<ManualBook> books = new ArrayList<ManualBook>();
	private ManualBook current;

	public ArrayList<ManualBook> getBooks() {
		return books;
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result/categories".equals(path) && "item".equals(name))
			current = new ManualBook();
	}

	@Override
	protected void end(String path, String name, String text) {
		// Only bid and categoryname are set; any other children of a category item are ignored.
		if ("/result/categories/item".equals(path)) {
			if ("bid".equals(name))
				current.setBid(text);
			else if ("categoryname".equals(name))
				current.setCategoryname(text);
		} else if ("/result/categories".equals(path) && "item".equals(name)) {
			books.add(current);
		}
	}
}
