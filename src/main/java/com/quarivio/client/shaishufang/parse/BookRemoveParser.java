/*
 * Reads the trimmed text of the result element itself, which the default end() stores under the
 * empty key.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a removal: the text of result, "ok" when the books left the shelf.
 */
public class BookRemoveParser extends ApiResponse {

	public String getResult() {
		return value("");
	}
}
