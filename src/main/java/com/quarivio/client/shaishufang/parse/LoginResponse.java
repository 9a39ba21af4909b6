/*
 * Reads the user through getUser() and the message from the default result map. The field getters
 * look up the user's profile map by name.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to signing in: the user (result/user with uid, username, password, douban_apikey,
 * sina_id, sina_token) and result/msg.
 */
public class LoginResponse extends UserResponse {

	public HomeProfileParser.Profile getUserInfo() {
		return getUser();
	}

	public String getMessage() {
		return value("msg");
	}

	public String getName() {
		return field("uid");
	}

	public String getUsername() {
		return field("username");
	}

	public String getPassword() {
		return field("password");
	}

	public String getAvatar() {
		return field("headurl");
	}

	public String getScores() {
		return field("scores");
	}

	public String getDoubanApi() {
		return field("douban_apikey");
	}

	public String getSinaId() {
		return field("sina_id");
	}

	public String getSinaToken() {
		return field("sina_token");
	}

	/**
	 * Returns null when getUser() gives null, so every field getter returns null instead of
	 * failing.
	 */
	private String field(String name) {
		return getUser() == null ? null : getUser().fields.get(name);
	}
}
