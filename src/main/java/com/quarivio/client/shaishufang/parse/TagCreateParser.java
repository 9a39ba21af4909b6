/*
 * Reads the answer with TagListParser's rules and returns the first tag, or null when none was
 * read.
 */
package com.quarivio.client.shaishufang.parse;

import com.quarivio.client.shaishufang.vo.Icon;

/**
 * Answer to creating or renaming a tag: the tag as a result/item.
 */
public class TagCreateParser extends TagListParser {

	public Icon getTag() {
		return getIcon();
	}
}
