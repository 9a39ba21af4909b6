/*
 * Both values come from the default map of result's children and are null when absent.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to following or unfollowing: result/status (the state's text) and result/msg.
 */
public class FriendshipRequest extends ApiResponse {

	public String getStatus() {
		return value("status");
	}

	public String getMessage() {
		return value("msg");
	}
}
