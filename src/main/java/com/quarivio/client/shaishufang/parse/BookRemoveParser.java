package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a removal: the text of result, "ok" when the books left the shelf.
 */
public class BookRemoveParser extends ApiResponse {
	private String result;

	public String getResult() {
		return result;
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("".equals(path) && "result".equals(name))
			result = text;
	}
}
