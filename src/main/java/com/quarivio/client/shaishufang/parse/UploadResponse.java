/*
 * Returns the text of the status child of result, with no conversion.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Answer to starting a note: result/status.
 */
public class UploadResponse extends ApiResponse {

	public String getStatus() {
		return value("status");
	}
}
