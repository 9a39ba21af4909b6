/*
 * Reads the msg and result children of result as text. result is returned as a string and never
 * converted to a flag.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to unlinking an account: result/msg and result/result ("1" when done).
 */
public class SyncResponse extends ApiResponse {

	public String getMessage() {
		return value("msg");
	}

	public String getResult() {
		return value("result");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
