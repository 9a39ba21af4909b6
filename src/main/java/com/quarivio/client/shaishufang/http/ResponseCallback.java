/*
 * The defaults chain onResponse to onSuccess and onError to onFailure, and the last two do
 * nothing. A subclass that overrides nothing therefore ignores every outcome.
 */
package com.quarivio.client.shaishufang.http;

import com.quarivio.client.shaishufang.parse.ApiResponse;

/**
 * Callback of the api wrappers, called on the main thread. A caller overrides either
 * onSuccess/onFailure or onResponse/onError; the latter pass on to the former.
 */
public abstract class ResponseCallback {

	/**
	 * Overriding onResponse without calling super means onSuccess is never reached.
	 */
	public void onResponse(ApiResponse response) {
		onSuccess(response);
	}

	public void onSuccess(ApiResponse response) {
	}

	public void onError(String message) {
		onFailure(message);
	}

	public void onFailure(String message) {
	}
}
