/*
 * Exposes the unread count under result as text, through value, along with any error kept in hash.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * The count of unread messages: result/count.
 */
public class MessageCountParser extends ApiResponse {

	public String getCount() {
		return value("count");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
