/*
 * Sends a user's status and comment requests. Most are GETs with an encoded id built into the path
 * and sent through the shared get helper; sending a comment is a POST form instead. Every call
 * fills the caller's ApiResponse and reports through ApiClient.callback, and RequestManager
 * subclasses this class to add the feed.
 */
package com.quarivio.client.shaishufang.api;

import android.net.Uri;

import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.http.ApiClient;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;

/**
 * A user's statuses: the pages, deleting, liking and commenting.
 */
public class StatusApi {
	private static StatusApi instance;

	public static synchronized StatusApi getInstance() {
		if (instance == null)
			instance = new StatusApi();
		return instance;
	}

	/**
	 * userId is encoded, while page is an int appended as digits, e.g. uid=42&page_index=3.
	 */
	public void getUserStatus(String userId, int page, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/user?fmt=xml&uid=" + Uri.encode(userId) + "&page_index=" + page,
				callback, result);
	}

	public void deleteStatus(String statusId, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/destroy?fmt=xml&id=" + Uri.encode(statusId), callback, result);
	}

	public void likeStatus(String statusId, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/like?fmt=xml&id=" + Uri.encode(statusId), callback, result);
	}

	public void unlikeStatus(String statusId, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/unlike?fmt=xml&id=" + Uri.encode(statusId), callback, result);
	}

	public void sendComment(String text, String commentId, String replyUserId,
			ResponseCallback callback, ApiResponse result) {
		RequestParams params = new RequestParams();
		params.put("id", commentId);
		params.put("content", text);
		// reply_uid is included only for a non-null replyUserId; id and content are put even when
		// null.
		if (replyUserId != null)
			params.put("reply_uid", replyUserId);
		ApiClient.post("/index.php/api2/status/comment?fmt=xml", params, result,
				ApiClient.callback(result, callback));
	}

	public void deleteComment(String commentId, ResponseCallback callback, ApiResponse result) {
		get("/index.php/api2/status/uncomment?fmt=xml&id=" + Uri.encode(commentId), callback, result);
	}

	/**
	 * Package-private so RequestManager can reuse it; it only reorders the arguments into the http
	 * ApiClient call.
	 */
	static void get(String path, ResponseCallback callback, ApiResponse result) {
		ApiClient.get(path, result, ApiClient.callback(result, callback));
	}
}
