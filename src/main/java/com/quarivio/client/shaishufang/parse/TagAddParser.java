package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * Answer to tagging books: the text of result is the count of books tagged.
 */
public class TagAddParser extends ApiResponse {
	private String result;

	public String getResult() {
		return result;
	}

	public String getTaggedCount() {
		return result;
	}

	public ErrorInfo getError() {
		return hash;
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("".equals(path) && "result".equals(name))
			result = text;
	}
}
