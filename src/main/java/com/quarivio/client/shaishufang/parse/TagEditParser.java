/*
 * Returns the text of result unconverted, and any error in hash. RemoveFromRoomParser and
 * ResultParser reuse it unchanged.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to adding or removing a book's tags: the text of result, "1" when done.
 */
public class TagEditParser extends ApiResponse {

	public String getResult() {
		return value("");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
