package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import org.xml.sax.Attributes;

/**
 * A user in the answer: the fields of result/user, and result/error.
 */
public class UserResponse extends ApiResponse {
	private HomeProfileParser.Profile user;

	public HomeProfileParser.Profile getUser() {
		return user;
	}

	public String getErrorMessage() {
		return value("error");
	}

	public ErrorInfo getError() {
		return hash;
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
