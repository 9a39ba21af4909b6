/*
 * Builds one HomeProfileParser.Profile from result/user, putting each child's text into its fields
 * under the element name, so unrecognised fields are kept too. Other tags go to super, which is
 * where getErrorMessage reads error from.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ResponseError;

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

	/** A hash error, as its callers read it. */
	public ResponseError getError() {
		return hash == null ? null : new ResponseError(hash.getMessage());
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
