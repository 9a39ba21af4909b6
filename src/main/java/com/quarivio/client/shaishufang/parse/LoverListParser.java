package com.quarivio.client.shaishufang.parse;

/**
 * The favourite ("lover") books of a user, in the book list shape.
 */
public class LoverListParser extends BookListParser2 {
}
