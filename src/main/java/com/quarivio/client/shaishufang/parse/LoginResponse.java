package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ResponseError;

import org.xml.sax.Attributes;

/**
 * Answer to signing in: the user (result/user with uid, username, password, douban_apikey,
 * sina_id, sina_token) and result/msg.
 */
public class LoginResponse extends ApiResponse {
	private HomeProfileParser.Profile user;

	public HomeProfileParser.Profile getUserInfo() {
		return user;
	}

	public String getMessage() {
		return value("msg");
	}

	public ResponseError getError() {
		return hash == null ? null : new ResponseError(hash.getMessage());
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

	private String field(String name) {
		return user == null ? null : user.fields.get(name);
	}

	@Override
	protected void start(String path, String name, Attributes attributes) {
		if ("/result".equals(path) && "user".equals(name))
			user = new HomeProfileParser.Profile();
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result/user".equals(path))
			user.fields.put(name, text);
		else
			super.end(path, name, text);
	}
}
