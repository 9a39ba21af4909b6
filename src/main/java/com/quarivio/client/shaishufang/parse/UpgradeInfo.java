/*
 * Exposes version, action and url from result as text. getStatus is backed by the action element,
 * not by a status element, and nothing here compares versions.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * The newest version of the app: result/{version, action, url}; action "none" means no upgrade.
 */
public class UpgradeInfo extends ApiResponse {

	public String getVersion() {
		return value("version");
	}

	public String getStatus() {
		return value("action");
	}

	public String getDownloadUrl() {
		return value("url");
	}

	public ErrorInfo getError() {
		return hash;
	}
}
