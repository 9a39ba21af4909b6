/*
 * Turns each share switch under result into an int flag. end sees every child of result as it
 * closes and writes the matching field.
 */
package com.quarivio.client.shaishufang.parse;

/**
 * Where the user shares to: result/{douban, weibo, qq, weixin}, 1 when enabled.
 */
public class MeInfoResponse extends ApiResponse {
	public int doubanEnabled;
	public int wbShareEnabled;
	public int qqShareEnabled;
	public int wxShareEnabled;

	@Override
	protected void end(String path, String name, String text) {
		if (!"/result".equals(path))
			return;
		// Only the exact text "1" counts as enabled; any other text, including an empty element,
		// gives 0.
		int enabled = "1".equals(text) ? 1 : 0;
		if ("douban".equals(name))
			doubanEnabled = enabled;
		else if ("weibo".equals(name))
			wbShareEnabled = enabled;
		else if ("qq".equals(name))
			qqShareEnabled = enabled;
		else if ("weixin".equals(name))
			wxShareEnabled = enabled;
	}
}
