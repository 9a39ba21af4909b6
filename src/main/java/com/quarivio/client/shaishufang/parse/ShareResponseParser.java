package com.quarivio.client.shaishufang.parse;

/**
 * Answer to sharing a book to the linked accounts: result/msg and result/result.
 */
public class ShareResponseParser extends SyncResponse {
}
