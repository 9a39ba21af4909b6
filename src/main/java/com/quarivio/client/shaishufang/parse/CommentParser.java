/*
 * Exposes the regular expressions held by RegexParser under the name getRegexList().
 */
package com.quarivio.client.shaishufang.parse;

import java.util.ArrayList;

/**
 * The regular expressions that cut a Douban review page into its parts.
 */
public class CommentParser extends RegexParser {

	public ArrayList<String> getRegexList() {
		return getRegexes();
	}
}
