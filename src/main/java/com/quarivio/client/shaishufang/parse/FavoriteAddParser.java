/*
 * Reads all values as raw text from the default map of result's children. getNumber and
 * getAddedCount both return number, and each value is null when its element is missing.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to adding favourite books: result/{status, number (added), remaining, msg, warning,
 * error}.
 */
public class FavoriteAddParser extends ApiResponse {

	public String getStatus() {
		return value("status");
	}

	public String getNumber() {
		return value("number");
	}

	public String getAddedCount() {
		return value("number");
	}

	public String getRemainingCount() {
		return value("remaining");
	}

	public String getResultMessage() {
		return value("msg");
	}

	public String getWarning() {
		return value("warning");
	}

	public String getErrorMessage() {
		return value("error");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
