package com.quarivio.client.shaishufang.parse;

/**
 * The shelves by tag of the old home screen, in the home page shape; see HomeProfileParser.
 */
public class BookTagParser extends UserProfileParser {
}
