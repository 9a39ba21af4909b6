package com.quarivio.client.shaishufang.parse;

/**
 * Answer to a deletion: result/row, "1" when the row went.
 */
public class DeleteResult extends ApiResponse {
	private String result;

	public String getResult() {
		return result;
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path) && "row".equals(name))
			result = text;
	}
}
