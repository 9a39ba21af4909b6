/*
 * Sends unknown-book list and removal requests in two forms. One form takes a raw HttpCallback
 * with a BaseParser; the other takes a ResponseCallback and ApiResponse wrapped by
 * ApiClient.callback. Both forms share the path builders, so a change there changes both. The name
 * lookup reports to a typed Listener instead.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.Listener;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.HttpCallback;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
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
		ApiClient.get(unknownListPath(uid, page, pageSize), books, callback);
	}

	/**
	 * This overload and the next differ only in callback and result types, so a call passing
	 * literal null for both is ambiguous and will not compile.
	 */
	public void deleteUnknownBook(String id, HttpCallback callback, BaseParser row) {
		ApiClient.get(unknownRemovePath(id), row, callback);
	}

	public void getUnknownBooks(String uid, String page, String pageSize,
			ResponseCallback callback, ApiResponse books) {
		ApiClient.get(unknownListPath(uid, page, pageSize), books, ApiClient.callback(books, callback));
	}

	public void deleteUnknownBook(String id, ResponseCallback callback, ApiResponse row) {
		ApiClient.get(unknownRemovePath(id), row, ApiClient.callback(row, callback));
	}

	public void lookupBook(String name, Listener<BookLookupResponse> listener,
			BookLookupResponse books) {
		ApiClient.get("/index.php/api2/book/prompts?fmt=xml&name=" + Uri.encode(name), books,
				ApiClient.callback(books, listener));
	}

	/**
	 * Only uid is encoded; page and pageSize go in as given, so they must already be plain numbers
	 * such as "1" and "20".
	 */
	private static String unknownListPath(String uid, String page, String pageSize) {
		return "/index.php/api2/bookroom/unknown/list?fmt=xml&uid=" + Uri.encode(uid)
				+ "&page_index=" + page + "&page_size=" + pageSize;
	}

	private static String unknownRemovePath(String id) {
		return "/index.php/api2/bookroom/unknown/remove?fmt=xml&id=" + Uri.encode(id);
	}
}
