/*
 * Gives callers the text of the result element itself as a string, with no check of its content.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to removing favourite books: the text of result.
 */
public class RemoveFavoriteParser extends ApiResponse {

	public String getResult() {
		return value("");
	}
}
