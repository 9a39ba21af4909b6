/*
 * Reads status and error from the default result map and returns the base parser's hash as the
 * error info.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * A plain answer: result/status and result/error.
 */
public class ApiResultParser extends ApiResponse {

	public String getStatus() {
		return value("status");
	}

	public String getErrorMessage() {
		return value("error");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
