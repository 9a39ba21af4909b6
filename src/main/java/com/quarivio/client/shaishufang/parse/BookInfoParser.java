/*
 * Gives the BookQueryResult getters the names used by the second scan screen. The error message is
 * the hash's message, or null when no hash was read.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * A scanned code looked up, as the second scan screen reads it; see BookQueryResult.
 */
public class BookInfoParser extends BookQueryResult {

	public String getResultCode() {
		return getStatus();
	}

	public String getTitle() {
		return getName();
	}

	public String getUrl() {
		return getCoverUrl();
	}

	public String getErrorMessage() {
		return hash == null ? null : hash.getMessage();
	}
}
