package com.quarivio.client.shaishufang.parse;

/**
 * Douban reviews of a book, as the Douban comment list reads them.
 */
public class BookCommentParser extends DoubanCommentsResult {
}
