/*
 * Sends two book-editor GET requests through the http-layer ApiClient, which fills the caller's
 * ApiResponse and reports through the ResponseCallback that ApiClient.callback wraps. One shared
 * instance is created lazily.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;

/**
 * Book categories and keyword suggestions of the book editor.
 */
public class ApiClient {
	private static ApiClient instance;

	public static synchronized ApiClient getInstance() {
		if (instance == null)
			instance = new ApiClient();
		return instance;
	}

	public void fetchCategories(ResponseCallback callback, ApiResponse result) {
		// The http ApiClient is written fully qualified because this class's own simple name would
		// hide it.
		com.quarivio.client.shaishufang.http.ApiClient.get("/index.php/api2/book/category?fmt=xml",
				result, com.quarivio.client.shaishufang.http.ApiClient.callback(result, callback));
	}

	public void searchKeywords(String keyword, ResponseCallback callback, ApiResponse result) {
		com.quarivio.client.shaishufang.http.ApiClient.get(
				"/index.php/api2/suggest?fmt=xml&text=" + Uri.encode(keyword), result,
				com.quarivio.client.shaishufang.http.ApiClient.callback(result, callback));
	}
}
