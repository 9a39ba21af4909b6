package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * The newest version of the app: result/{version, action, url}; action "none" means no upgrade.
 */
public class UpgradeInfo extends ApiResponse {
	private String version, status, downloadUrl;

	public String getVersion() {
		return version;
	}

	public String getStatus() {
		return status;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void end(String path, String name, String text) {
		if (!"/result".equals(path))
			return;
		if ("version".equals(name))
			version = text;
		else if ("action".equals(name))
			status = text;
		else if ("url".equals(name))
			downloadUrl = text;
	}
}
