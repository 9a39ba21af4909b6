package com.quarivio.client.shaishufang.http;

/**
 * Starts the session of a newly signed-in user: the clients are built again with the new
 * credentials.
 */
public class LoginSession {

	public static void start() {
		ApiClient.reset();
	}
}
