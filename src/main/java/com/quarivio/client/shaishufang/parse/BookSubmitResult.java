package com.quarivio.client.shaishufang.parse;

/**
 * Answer to saving a book: result/result ("1" when saved) and result/msg.
 */
public class BookSubmitResult extends ApiResponse {
	private String result, message;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path)) {
			if ("result".equals(name))
				result = text;
			else if ("msg".equals(name))
				message = text;
		}
	}
}
