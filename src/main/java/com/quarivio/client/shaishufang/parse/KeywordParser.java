/*
 * Collects the trimmed text of each item directly under result, in document order. Items nested
 * deeper fail the path check and are skipped.
 */
package com.quarivio.client.shaishufang.parse;

import java.util.ArrayList;

/**
 * Suggested keywords: the text of each result/item.
 */
public class KeywordParser extends ApiResponse {
	private ArrayList<String> keywords = new ArrayList<String>();

	public ArrayList<String> getKeywords() {
		return keywords;
	}

	@Override
	protected void end(String path, String name, String text) {
		if ("/result".equals(path) && "item".equals(name))
			keywords.add(text);
	}
}
