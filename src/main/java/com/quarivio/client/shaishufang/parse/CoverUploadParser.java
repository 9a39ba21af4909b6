package com.quarivio.client.shaishufang.parse;

/**
 * Answer to an image upload: result/{status, error, msg, url, name}.
 */
public class CoverUploadParser extends ApiResponse {
	private String status, error, message, url, uploadedName;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return url;
	}

	public String getUploadedName() {
		return uploadedName;
	}

	@Override
	protected void end(String path, String name, String text) {
		if (!"/result".equals(path))
			return;
		if ("status".equals(name))
			status = text;
		else if ("error".equals(name))
			error = text;
		else if ("msg".equals(name))
			message = text;
		else if ("url".equals(name))
			url = text;
		else if ("name".equals(name))
			uploadedName = text;
	}
}
