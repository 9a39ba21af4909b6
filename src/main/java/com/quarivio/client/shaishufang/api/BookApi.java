package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.Listener;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.HttpCallback;
import com.quarivio.client.shaishufang.parse.BaseParser;
import com.quarivio.client.shaishufang.parse.BookLookupResponse;

/**
 * The user's unknown books (scanned codes the catalogue lacks) and the lookup of books by name.
 */
public class BookApi {
	private static BookApi instance;

	public static synchronized BookApi getInstance() {
		if (instance == null)
			instance = new BookApi();
		return instance;
	}

	public void getUserBooks(String uid, String page, String pageSize, HttpCallback callback,
			BaseParser books) {
		ApiClient.get("/index.php/api2/bookroom/unknown/list?fmt=xml&uid=" + Uri.encode(uid)
				+ "&page_index=" + page + "&page_size=" + pageSize, books, callback);
	}

	public void deleteUnknownBook(String id, HttpCallback callback, BaseParser row) {
		ApiClient.get("/index.php/api2/bookroom/unknown/remove?fmt=xml&id=" + Uri.encode(id), row,
				callback);
	}

	public void lookupBook(String name, Listener<BookLookupResponse> listener,
			BookLookupResponse books) {
		ApiClient.get("/index.php/api2/book/prompts?fmt=xml&name=" + Uri.encode(name), books,
				listener);
	}
}
