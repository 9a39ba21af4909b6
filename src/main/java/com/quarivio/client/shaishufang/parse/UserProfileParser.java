/*
 * Exposes HomeProfileParser's profile under the name getUser and reads the answer with its rules
 * unchanged.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * The signed-in user's home page as the old home screen reads it; see HomeProfileParser.
 */
public class UserProfileParser extends HomeProfileParser {

	public Profile getUser() {
		return getProfile();
	}
}
