package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to an avatar upload: result/{status, data (the file name), error}.
 */
public class UploadResponse2 extends ApiResponse {

	public String getStatus() {
		return value("status");
	}

	public String getData() {
		return value("data");
	}

	public String getErrorMessage() {
		return value("error");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
