package com.quarivio.client.shaishufang.parse;

/**
 * A plain answer: the text of result.
 */
public class ResultParser extends TagEditParser {
}
