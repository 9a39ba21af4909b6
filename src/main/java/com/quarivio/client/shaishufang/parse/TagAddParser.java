/*
 * getResult and getTaggedCount both return the same text of result. The count is never converted
 * to a number here.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to tagging books: the text of result is the count of books tagged.
 */
public class TagAddParser extends ApiResponse {

	public String getResult() {
		return value("");
	}

	public String getTaggedCount() {
		return value("");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
