/*
 * Handles two answer shapes in one pass. One is a list of found books, built as start() opens and
 * end() closes each result/books/item. The other is the top-level url and msg of a shared page.
 * Either part may be absent, in which case the list stays empty or the strings stay null.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

import java.util.ArrayList;

/**
 * Books found by name (each result/books/item with id, name and img), or a shared page
 * (result/url, result/msg).
 */
public class BookLookupResponse extends ApiResponse {
	/**
	 * Public, and filled in document order; callers read the list directly.
	 */
	public ArrayList<LookupBookInfo> lookupBookInfo = new ArrayList<LookupBookInfo>();
	private String url, message;
	private LookupBookInfo current;

	public String getUrl() {
		return url;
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
			current = new LookupBookInfo();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path)) {
			if ("url".equals(name))
				url = text;
			else if ("msg".equals(name))
				message = text;
		} else if ("/result/books/item".equals(path)) {
			// Only id, name and img are kept, and img is stored in imageFile.
			if ("id".equals(name))
				current.id = text;
			else if ("name".equals(name))
				current.name = text;
			else if ("img".equals(name))
				current.imageFile = text;
		} else if ("/result/books".equals(path) && "item".equals(name)) {
			lookupBookInfo.add(current);
		}
	}

	public static class LookupBookInfo {
		public String id;
		public String name;
		public String imageFile;
	}
}
