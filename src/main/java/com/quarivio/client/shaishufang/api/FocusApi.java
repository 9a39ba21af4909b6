/*
 * Sends one unfollow GET with the encoded user id through the http ApiClient, which fills result
 * and reports to the wrapped callback. The lazily made instance is shared.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;

/**
 * Unfollowing a user.
 */
public class FocusApi {
	private static FocusApi instance;

	public static synchronized FocusApi getInstance() {
		if (instance == null)
			instance = new FocusApi();
		return instance;
	}

	public void unfocus(String userId, ResponseCallback callback, ApiResponse result) {
		ApiClient.get("/index.php/api2/friendships/destroy?fmt=xml&id=" + Uri.encode(userId),
				result, ApiClient.callback(result, callback));
	}
}
