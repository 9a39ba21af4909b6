/*
 * Reads every value from the default map of result's children. getUrl and getShareUrl both return
 * url, getMessage and getFailMessage both return msg, and the error info is the base parser's
 * hash.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to a share or Douban import: result/{status, url, msg, warning, data}.
 */
public class DoubanSyncParser extends ApiResponse {

	public String getStatus() {
		return value("status");
	}

	public String getUrl() {
		return value("url");
	}

	public String getShareUrl() {
		return value("url");
	}

	public String getMessage() {
		return value("msg");
	}

	public String getFailMessage() {
		return value("msg");
	}

	public String getWarning() {
		return value("warning");
	}

	public String getData() {
		return value("data");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
