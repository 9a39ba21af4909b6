package com.quarivio.client.shaishufang.api;

/**
 * The unknown-books API under the name the older list screen uses; see BookApi.
 */
public class BookApi2 extends BookApi {
}
