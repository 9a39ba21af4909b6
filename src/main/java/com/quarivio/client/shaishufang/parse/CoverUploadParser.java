/*
 * Reads its five values from the default map of result's children. getUrl and getImageUrl both
 * return url, and a missing element gives null.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to an image upload: result/{status, error, msg, url, name}.
 */
public class CoverUploadParser extends ApiResponse {

	public String getStatus() {
		return value("status");
	}

	public String getError() {
		return value("error");
	}

	public String getMessage() {
		return value("msg");
	}

	public String getUrl() {
		return value("url");
	}

	public String getImageUrl() {
		return value("url");
	}

	public String getUploadedName() {
		return value("name");
	}
}
