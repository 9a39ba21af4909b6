/*
 * Sends feed requests that reuse StatusApi's package-level get helper, so every path here is
 * parsed into the caller's ApiResponse and reported through the wrapped callback. It keeps its own
 * lazily made instance, separate from StatusApi's.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;

/**
 * The friends' status feed: its pages, its likes, liking and commenting; deleting is StatusApi's.
 */
public class RequestManager extends StatusApi {
	private static RequestManager instance;

	/**
	 * This static method hides StatusApi.getInstance rather than overriding it, so which one runs
	 * depends on the class named at the call.
	 */
	public static synchronized RequestManager getInstance() {
		if (instance == null)
			instance = new RequestManager();
		return instance;
	}

	/**
	 * page is appended as a decimal number, e.g. 2 gives page_index=2.
	 */
	public void loadFriendStatus(int page, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/friends?fmt=xml&page_index=" + page, callback, result);
	}

	public void loadStatusLikes(String statusId, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/likes?fmt=xml&id=" + Uri.encode(statusId), callback, result);
	}

	public void sendLike(String statusId, ResponseCallback callback, ApiResponse result) {
		likeStatus(statusId, callback, result);
	}

	public void sendComment(String statusId, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/comments?fmt=xml&id=" + Uri.encode(statusId), callback, result);
	}

	public void addComment(String statusId, String content, String parentId,
			ResponseCallback callback, ApiResponse result) {
		RequestParams params = new RequestParams();
		params.put("id", statusId);
		params.put("content", content);
		// pid is sent only when parentId is not null; statusId and content are always put.
		if (parentId != null)
			params.put("pid", parentId);
		ApiClient.post("/index.php/api2/status/comment?fmt=xml", params, result,
				ApiClient.callback(result, callback));
	}
}
