package com.quarivio.client.shaishufang.parse;

/**
 * The tags of one book, in the tag list shape.
 */
public class BookTagHolder extends TagListParser {
}
