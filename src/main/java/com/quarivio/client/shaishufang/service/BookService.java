/*
 * Lazily created singleton that builds the edit request for one book and posts it. The XML
 * response goes into the given ApiResponse, and the outcome reaches callback through
 * ApiClient.callback. New cover bytes are first written to a cache file, whose path is then sent
 * as the file parameter.
 */
package com.quarivio.client.shaishufang.service;

import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the user's changes to a book, with a new cover when one was taken.
 */
public class BookService {
	private static BookService instance;

	public static synchronized BookService getInstance() {
		if (instance == null)
			instance = new BookService();
		return instance;
	}

	public void editBook(String bookId, String name, String author, String press, String pressTime,
			String categoryId, byte[] imageData, ResponseCallback callback, ApiResponse result) {
		RequestParams params = new RequestParams();
		params.put("bid", bookId);
		params.put("book_name", name);
		params.put("author", author);
		params.put("press", press);
		params.put("press_time", pressTime);
		// Category is sent only when one is given; the other fields are put unconditionally.
		if (categoryId != null)
			params.put("category", categoryId);
		if (imageData != null) {
			// The file name is fixed, so each edit overwrites the previous cover file.
			File cover = new File(SSFApplication.getContext().getCacheDir(), "edit_cover.jpg");
			try {
				FileOutputStream out = new FileOutputStream(cover);
				out.write(imageData);
				out.close();
				params.put("file", cover.getPath());
			} catch (IOException e) {
				// A write failure is reported through the callback, and no request is sent.
				callback.onError(e.getMessage());
				return;
			}
		}
		ApiClient.post("/index.php/api2/book/editbookbyuser?fmt=xml", params, result,
				ApiClient.callback(result, callback));
	}
}
