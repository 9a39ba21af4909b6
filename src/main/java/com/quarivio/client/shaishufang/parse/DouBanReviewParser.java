package com.quarivio.client.shaishufang.parse;

/**
 * Douban reviews of a book, as the oldest book detail reads them.
 */
public class DouBanReviewParser extends DoubanCommentsResult {
}
