package com.quarivio.client.shaishufang.parse;

/**
 * Answer to removing a book from the shelf: the text of result, "ok" when done.
 */
public class RemoveFromRoomParser extends TagEditParser {
}
