/*
 * Lists followed users with one GET through the http ApiClient and reports the parsed result
 * through the wrapped callback; a lazily made instance is shared.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;

/**
 * The users one follows, optionally those whose name holds a keyword.
 */
public class UserListApi {
	private static UserListApi instance;

	public static synchronized UserListApi getInstance() {
		if (instance == null)
			instance = new UserListApi();
		return instance;
	}

	public void getFocusList(String keyword, int page, int pageSize, ResponseCallback callback,
			ApiResponse result) {
		// A null keyword becomes an empty keyword= value; page and pageSize are appended as
		// digits.
		ApiClient.get("/index.php/api2/friendships/followings?fmt=xml&keyword="
				+ Uri.encode(keyword == null ? "" : keyword) + "&page_index=" + page
				+ "&page_size=" + pageSize, result, ApiClient.callback(result, callback));
	}
}
