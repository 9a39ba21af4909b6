package com.quarivio.client.shaishufang.parse;

/**
 * Answer to an action on a status (delete, like), as the status screens keep it.
 */
public class RequestParams2 extends FriendshipRequest {
}
