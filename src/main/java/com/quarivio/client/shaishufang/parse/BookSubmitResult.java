/*
 * Both values come from the default map of result's children; a missing element gives null.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to saving a book: result/result ("1" when saved) and result/msg.
 */
public class BookSubmitResult extends ApiResponse {

	public String getResult() {
		return value("result");
	}

	public String getMessage() {
		return value("msg");
	}
}
