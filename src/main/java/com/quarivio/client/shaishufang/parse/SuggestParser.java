/*
 * Returns the keywords read by KeywordParser under the name suggestions, plus any error kept in
 * hash.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.util.ArrayList;

/**
 * Search suggestions: the text of each result/item.
 */
public class SuggestParser extends KeywordParser {

	public ArrayList<String> getSuggestions() {
		return getKeywords();
	}

	public ErrorInfo getError() {
		return hash;
	}
}
