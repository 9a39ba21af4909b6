/*
 * Lazily created singleton that issues GET requests to the export endpoints. The email is
 * URL-encoded into the query, so characters such as + or & arrive intact. Both exportBookList
 * overloads hit the same path: one takes a raw HttpCallback and MessageParser, the other wraps a
 * ResponseCallback through ApiClient.callback.
 */
package com.quarivio.client.shaishufang.service;

import android.net.Uri;

import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.HttpCallback;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.MessageParser;

/**
 * Export of the user's book list by email, and the order of a paid export.
 */
public class ExportService {
	private static ExportService instance;

	public static synchronized ExportService getInstance() {
		if (instance == null)
			instance = new ExportService();
		return instance;
	}

	public void exportBookList(String email, HttpCallback callback, MessageParser result) {
		ApiClient.get(exportPath(email), result, callback);
	}

	public void exportBookList(String email, ResponseCallback callback, ApiResponse result) {
		ApiClient.get(exportPath(email), result, ApiClient.callback(result, callback));
	}

	/**
	 * Targets a different endpoint but uses the same encoding and callback wrapping.
	 */
	public void requestOrder(String email, ResponseCallback callback, ApiResponse order) {
		ApiClient.get("/index.php/api2/export/order?fmt=xml&email=" + Uri.encode(email), order,
				ApiClient.callback(order, callback));
	}

	private static String exportPath(String email) {
		return "/index.php/api2/export/email?fmt=xml&email=" + Uri.encode(email);
	}
}
